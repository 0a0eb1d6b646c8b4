/*
 * Drives one download notification with a progress bar: show sets title, icon and a tap action and
 * posts it at 0%, updateProgress reposts it with a new percentage, and finishProgress swaps in a
 * completion text and icon. All three reuse one builder and notify with id 0, so every call, from
 * any instance, replaces the same notification.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ralnelor.market.diarios.core.R;

import java.io.File;

public class NotificationProgress {
	
	private NotificationCompat.Builder builder;	
	private NotificationManager notifyManager;
	private Context context;
	

	
	public NotificationProgress(Context context){
		this.context = context;
		this.notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
	}

	
	/**
	 * Tapping asks the system to open fName as a video; call this first, since later calls change
	 * only text, progress and icon.
	 */
	public void show(File fName, String title, String msg){
		builder.setContentTitle(title)
		       .setContentText(msg)
		       .setSmallIcon(android.R.drawable.stat_sys_download);
	
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(fName), "video/*");
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		builder.setContentIntent(pi);
		
		updateProgress(0);
	}
	
	
	/**
	 * percentage is meant to lie in 0-100; for 42 the text reads the downloading string followed
	 * by "42%".
	 */
	public void updateProgress(int percentage){
		// Sets the progress indicator to a max value, the
		// current completion percentage, and "determinate" state
		builder.setProgress(100, percentage, false)
			   .setContentText(String.format("%s %d%%", context.getString(R.string.notif_downloading), percentage));
		// Because the ID remains unchanged, the existing notification is
		// updated.
		notifyManager.notify(0, builder.build());
	}
	
	
	/**
	 * Zero max and progress remove the bar; title and tap action from show remain.
	 */
	public void finishProgress(String msgCompletion){
		builder.setContentText(msgCompletion)
		       .setProgress(0,0,false)
			   .setSmallIcon(android.R.drawable.stat_sys_download_done);
		notifyManager.notify(0, builder.build());
	}

	
}
