/*
 * Shows a cancelable dialog of radio options for how favorites are sorted, with the option for the
 * stored sort preference checked first. When OK is pressed, the checked button's tag is read as an
 * integer. If a listener was given, that number is saved as the new preference and passed to the
 * listener as its second argument. The dialog is then dismissed.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

public class SortFavoritesDialog {
	
	private Dialog dialog;
	
	public void show(Context context , final DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder( context );
		
		builder.setCancelable(true);
		builder.setTitle(R.string.sort_by_title);
		
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.sort_favorites_dialog, null);
		builder.setView(layout);
		
		final RadioGroup group = (RadioGroup) layout.findViewById( R.id.sort_group);
		
		//get default sort parameter
		int sort = SPHelper.getSortPreference();
		RadioButton rb = null;
		// Preference 1 checks the name option and 2 the country option. Any other value, including
		// an unset one, falls back to country/region, so rb is always assigned before it is
		// checked.
		if(sort == 1){
			//name
			rb = (RadioButton) group.findViewById(R.id.sort_by_name );
		}else if(sort == 2){
			//country
			rb = (RadioButton) group.findViewById(R.id.sort_by_country );
		}else{
			//country / region
			rb = (RadioButton) group.findViewById(R.id.sort_by_country_region );
		}
		rb.setChecked(true);
		
		builder.setPositiveButton( R.string.ok , new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checked button is resolved when OK is pressed, not when the dialog opens, so
				// it reflects the user's last choice.
				RadioButton option = (RadioButton) group.findViewById( group .getCheckedRadioButtonId());
				
				if(listener != null){
					// Each button's tag must be a numeric string. For example, a tag of "2" yields
					// 2, which is stored and handed to the listener in place of the usual button
					// index.
					int sort = Integer.valueOf(  (String) option.getTag());
					//save into shared preferences
					SPHelper.setSortPreference(sort);
					
					listener.onClick(dialog, sort);
				}
				
				dialog.dismiss();
				
			}
		});
	
		// builder.show() creates and displays the dialog, so its views, such as the message text,
		// can only be looked up after this call.
		dialog = builder.show();
		
		TextView messageText = (TextView) dialog.findViewById( R.id.message);
		if(messageText != null){
			messageText.setGravity(Gravity.CENTER);
		}
		
		
		dialog.show();
		
	}
	
	

}
