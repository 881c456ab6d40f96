package org.lanreren.pdfdroid;

import android.view.MotionEvent;
import android.view.View;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DecodeService;
import org.lanreren.core.DecodeServiceBase;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.talvizo.lfcatalogue.R;

/**
 * The viewer of the PDF catalogues.
 */
public class PdfViewerActivity extends BaseViewerActivity {

	protected DecodeService createDecodeService() {
		return new DecodeServiceBase(new PdfContext());
	}

	/** Zooms the page in twice, or back to the whole page. */
	@Override
	public void onDoubleTap() {
		float zoom = documentView.getZoom();
		documentView.zoomChanged(zoom > 1 ? 1 : 2, zoom);
		documentView.commitZoom();
	}

	@Override
	public void onSwipe(int direction) {
		documentView.goToPage(documentView.getCurrentPage() + direction);
	}

	/** A tap on the page closes the thumbnail strip. */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		View strip = findViewById(R.id.thumbStrip);
		boolean aperta = strip.getVisibility() == View.VISIBLE;
		strip.setVisibility(View.GONE);
		return aperta;
	}

	/** The reply to an article sent to the basket: the basket's new count. */
	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		if (risposta.idFunzioneRichiesta != funzioniProtocolloMobile.funzioneInviaArticoli)
			return;
		try {
			CMUtils.articoliInCarrello = Integer.parseInt(risposta.ritornoSingolo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		aggiornaBadge();
		if (!CMUtils.isNullOrEmpty(risposta.errore))
			CMUtils.URLCacheAlertWithMessageTOAT(risposta.errore, this);
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String messaggio, int codiceErrore) {
		CMUtils.URLCacheAlertWithMessageTOAT(messaggio, this);
	}
}
