/*
 * Static helpers that build dialogs: a progress spinner, an error panel whose retry button reruns
 * the activity's login check, and alert boxes with an OK button.
 */
package org.rennodex.uicomponents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.rennodex.dialog.MainActivityInterface;
import org.rennodex.multiligua.CMLocalizedString;
import org.talvizo.lfcatalogue.R;

public class Components {

	/**
	 * show() runs first so setContentView replaces the default progress layout. If the context's
	 * window is gone, BadTokenException leaves the dialog unshown, but it is still returned and
	 * made cancelable.
	 */
	public static ProgressDialog createProgressDialog(Context mContext) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		try {
			dialog.show();
			dialog.setContentView(R.layout.progress_dialog);
		} catch (WindowManager.BadTokenException e) {

		}
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * The retry button dismisses the dialog and then calls checkLogin. The caller gets the dialog
	 * back to dismiss it later.
	 */
	public static ProgressDialog stopWaitWithMessage(Context mContext, final MainActivityInterface activity, String message){
		final ProgressDialog dialog = new ProgressDialog(mContext);
		try {
			dialog.show();
			dialog.setContentView(R.layout.errore_dialog);

			ImageButton b = (ImageButton) dialog.findViewById(R.id.b_reload);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					activity.checkLogin();
				}
			});

			TextView tbReload = (TextView) dialog.findViewById(R.id.tb_reload);
			tbReload.setText(CMLocalizedString.get("Riprova"));

			TextView tbReloadMessage = (TextView) dialog.findViewById(R.id.tb_reload_message);
			tbReloadMessage.setText(message);

		} catch (WindowManager.BadTokenException e) {

		}

		return dialog;
	}
	
	public static void AllertMessageBox(Context act,String errore){

		new AlertDialog.Builder(act)
		.setTitle(act.getString(R.string.attenzione))
		.setMessage(errore)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			// Empty listener: OK only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	public static void AllertMessageBox(Context act, String errore,DialogInterface.OnClickListener clickListner){

		new AlertDialog.Builder(act)
		.setTitle(act.getString(R.string.attenzione))
		.setMessage(errore)
		.setPositiveButton(android.R.string.ok,clickListner)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	/**
	 * Same as the three-argument AllertMessageBox but without a title.
	 */
	public static void AllertMessageNoTile(Context act, String errore,DialogInterface.OnClickListener clickListner){

		new AlertDialog.Builder(act)
		.setMessage(errore)
		.setPositiveButton(android.R.string.ok,clickListner)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	/**
	 * Builds a single OK button bound to clickListnerYES.
	 */
	public static void AllertMessageBoxYesNo(Context act, String errore,DialogInterface.OnClickListener clickListnerYES){

		new AlertDialog.Builder(act)
		.setTitle(act.getString(R.string.attenzione))
		.setMessage(errore)
		.setPositiveButton(android.R.string.ok,clickListnerYES)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
}
