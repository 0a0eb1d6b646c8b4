/*
 * Opens the system chooser to write an email to the app's contact address, with a subject of the
 * form "app name - contact label" built from string resources.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.support.v4.app.ShareCompat;

import com.ralnelor.market.diarios.core.R;

public class ShareUtils {
	
	public static void gotoContactMail(Activity activity){
		ShareCompat.IntentBuilder.from(activity)
				.setEmailTo(new String[]{activity.getString(R.string.contact_mail)})
				.setSubject(String.format("%s - %s", activity.getString(R.string.app_name), activity.getString(R.string.mail_contact)))
				.setType("plain/text")
				.setChooserTitle(activity.getString(R.string.mail_contact)).startChooser();
	}
	
	
	/**
	 * Same as gotoContactMail, with msg as the mail body.
	 */
	public static void sendMail(Activity activity, String msg){
		ShareCompat.IntentBuilder.from(activity)
				.setEmailTo(new String[]{activity.getString(R.string.contact_mail)})
				.setSubject(String.format("%s - %s", activity.getString(R.string.app_name), activity.getString(R.string.mail_contact)))
				.setType("plain/text")
				.setText(msg)
				.setChooserTitle(activity.getString(R.string.mail_contact)).startChooser();
	}

	
}
