/*
 * Collects a site name and address and submits them as a suggestion. The positive button gets its
 * click handler only after the dialog is shown, replacing the builder's default behaviour of
 * closing the dialog on any click. Input is checked by validData, which shows an error message and
 * leaves the dialog open with the typed text when the input is rejected. Accepted input is
 * normalised by withScheme, sent through ServiceManager.suggestSite and acknowledged with a short
 * message, and then the dialog closes.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

public class SuggestDialog {
	private Dialog dialog;
	
	public SuggestDialog(){}
	
	public void show(final Context context){
		
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder( context );
		
				builder.setCancelable(true);
				builder.setTitle( R.string.suggest_suggest );
				
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View layout = inflater.inflate(R.layout.suggest_dialog, null);
				builder.setView(layout);
				
				final EditText name = (EditText) layout.findViewById( R.id.suggest_name );
				final EditText url = (EditText) layout.findViewById( R.id.suggest_url );

				// Set on the button once the dialog shows (below), so that bad input leaves the
				// dialog open with what was typed.
				builder.setPositiveButton(R.string.suggest, null);
				// The send logic keeps the DialogInterface listener signature, but it is called
				// from the button's View listener below rather than registered with the builder.
				final DialogInterface.OnClickListener send = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if(validData(context,name.getText().toString(), url.getText().toString() ) ){
							
							// The address is normalised again here in the same way validData
							// checked it, so the submitted URL is the one that passed the pattern
							// match.
							String strUrl = withScheme(url.getText().toString());

							new ServiceManager( context ).suggestSite( name.getText().toString() , strUrl);
							
							MessageBox.shortTimeShow(context, context.getString(R.string.suggest_send) );
							
							dialog.dismiss();
						}
						
					}
				};
				
				
				dialog = builder.show();
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog field is passed in, so the dismiss inside send closes the
						// dialog that was just shown.
						send.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
				TextView messageText = (TextView) dialog.findViewById( R.id.message);
				if(messageText != null){
					messageText.setGravity(Gravity.CENTER);
				}
				
				
				dialog.show();
		
	}

	
	private boolean validData(Context context ,String name , String url) {
		boolean valid = false;
		
		if(name.length() == 0){
			MessageBox.showLongTime(context, context.getString(R.string.suggest_invalid_data) );
		}else{
			
			String strUrl = withScheme(url);
			
			if(Patterns.WEB_URL.matcher(strUrl).matches()){
				valid = true;
			}else{
				MessageBox.showLongTime(context, context.getString(R.string.suggest_invalid_url) );
			}
		}
		return valid;
	}

	//append http://, unless the address is https://
	private static String withScheme(String url) {
		return url.startsWith("https://") ? url : "http://" + url.replace("http://", "");
	}
}
