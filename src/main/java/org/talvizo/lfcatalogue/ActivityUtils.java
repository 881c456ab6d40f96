/*
 * Picks the search-results activity an intent targets: the grid version when isAppCataloghi2_5 is
 * true, otherwise the list version.
 */
package org.talvizo.lfcatalogue;

import android.content.Context;
import android.content.Intent;

import org.rennodex.protocollo.CMUtils;

public class ActivityUtils {
	
	public static Intent GetRisultatiRicercaActivity(Context ctx){
		Intent intent;
		if(!CMUtils.isAppCataloghi2_5(ctx)){
			intent = new Intent(ctx, RisultatiRicercaActivity.class);
		}else{
			intent = new Intent(ctx, RisultatiRicercaGridViewActivity.class);
		}
		
		return intent;
	}
}
