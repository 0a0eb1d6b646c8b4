/*
 * Shows modal dialogs and short-lived toasts through static helpers, each of which gets its
 * AlertDialog.Builder from CompatUtils.getAlertDialogBuilder and displays the result at once.
 * Single-button dialogs are non-cancelable, so the user must press OK to leave them, while yes/no
 * dialogs can be cancelled. Unless a title resource is passed, the title is the app name. No state
 * is kept between calls.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelor.market.diarios.core.R;

public class MessageBox {

	/**
	 * The listener may be null, because an AlertDialog button closes the dialog after its listener
	 * (if any) runs.
	 */
	public static void show(Context ctx, int resId, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(false)
	    		.setMessage(resId)
	    		.setTitle(R.string.app_name)
	    		.setPositiveButton(R.string.ok, listener);
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * When finish is true, pressing OK finishes the given activity before the dialog is dismissed,
	 * so the caller's screen closes along with the error.
	 */
	public static void showError(final Activity context, final boolean finish){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(context);
	    builder.setCancelable(false)
	    		.setMessage(R.string.error_message)
	    		.setTitle(R.string.app_name)
	    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(finish)
								context.finish();							
							dialog.dismiss();
						}
					});
	    AlertDialog dialog = builder.create();
	    dialog.show();

	}


	/**
	 * Same as the resource-id version but takes the message text itself.
	 */
	public static void show(Context ctx, String msg, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(false)
	    		.setMessage(msg)
	    		.setTitle(R.string.app_name)
	    		.setPositiveButton(R.string.ok, listener);
	    AlertDialog dialog = builder.create();

	    dialog.show();

	}

	/**
	 * Lets the caller pick title and message resources and center the message; the dialog is
	 * returned so the caller can keep and dismiss it.
	 */
	public static Dialog show(Context ctx, int title, int resMessage, DialogInterface.OnClickListener listener, boolean centerMsg){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(false)
	    		.setMessage(resMessage)
	    		.setTitle(title)
	    		.setPositiveButton(R.string.ok, listener);
	    // builder.show() creates and displays the dialog, and that is what makes its message view
	    // reachable through findViewById below.
	    Dialog dialog = builder.show();

	    if(centerMsg){
	    	// The platform's message view is found by its id; if it is absent, centering is
	    	// silently skipped.
	    	TextView tw = (TextView)dialog.findViewById(android.R.id.message);
	    	if(tw != null)
	    		tw.setGravity(Gravity.CENTER);
	    }
	    dialog.show();

	    return dialog;
	}


	/**
	 * Cancelable, so back or a touch outside closes it without calling the listener; the listener
	 * is attached only to Yes, while No just dismisses.
	 */
	public static void showYesNo(Context ctx, int title, int resMessage, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(true)
	    		.setMessage(resMessage)
	    		.setTitle(title)
	    		.setPositiveButton(R.string.yes, listener)
	    		.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						}
					});
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * Text-message variant with the app name as title; Yes and No behave as in the resource
	 * version.
	 */
	public static void showYesNo(Context ctx, String message, DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(true)
	    		.setMessage(message)
	    		.setPositiveButton(R.string.yes, listener)
	    		.setTitle(R.string.app_name)
	    		.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						}
					});
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * No dismisses first and then calls noListener, which must not be null because it is called
	 * without a check; cancelling with back calls neither listener.
	 */
	public static void showYesNo(Context ctx, String message, DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener){
		AlertDialog.Builder builder = CompatUtils.getAlertDialogBuilder(ctx);
	    builder.setCancelable(true)
	    		.setMessage(message)
	    		.setPositiveButton(R.string.yes, yesListener)
	    		.setTitle(R.string.app_name)
	    		.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								noListener.onClick(dialog, which);
						}
					});
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	/**
	 * Toast for the platform's short duration.
	 */
	public static void shortTimeShow(Context ctx, String msg){
		    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toast for the platform's long duration.
	 */
	public static void showLongTime(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
}
