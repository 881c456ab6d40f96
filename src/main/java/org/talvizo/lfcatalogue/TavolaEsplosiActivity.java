package org.talvizo.lfcatalogue;

import android.app.Activity;

public class TavolaEsplosiActivity extends Activity {
}
