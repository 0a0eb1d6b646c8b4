/*
 * Downloads a file from a URL into the public Downloads folder and tells the user when it ends.
 * When the system download manager is available, execute enqueues a request and picks how
 * completion is shown by API level, registering its own completion receiver below Honeycomb.
 * Otherwise an AsyncTask streams the URL through a URLConnection, writes it under a free file name
 * and reports progress in a notification. The filename and downloadId fields are written by
 * execute and read by that receiver, so a second execute on the same instance overwrites what the
 * first receiver reads.
 */
package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.ralnelor.market.diarios.core.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("NewApi")
public class DownloadHelper {

	/**
	 * Last path segment of the URL, set by execute and read by the completion receiver.
	 */
	private String filename = null;
	/**
	 * Id returned by enqueue; the receiver ignores completion broadcasts that carry any other id.
	 */
	private long downloadId;
	
	@SuppressLint("NewApi")
	public void execute(Context context, String url){
		this.filename = url.substring(url.lastIndexOf('/') + 1);

		// crear el directorio de descargas si no existe
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS);
		if (!folder.exists()) {			
	        folder.mkdirs();
	    }
		
		// ¿es q este dispositivo tiene descargas activas?
		if(CompatUtils.isDownloadManagerAvailable(context)){
			// Only on API 9 and 10 is an unused name chosen here; on later levels the name goes to
			// the download manager unchanged.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				// en Gingerbread se busca un nombre de archivo que todavia no exista
				filename = getValidFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);								
			}			
			
            DownloadManager.Request request = new DownloadManager.Request(Uri .parse(url));
            request.setTitle(filename);           
            
                        
            // From Honeycomb on, the finished file is offered to the media scanner and the request
            // itself controls the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                
        		// Above Honeycomb MR2 (API 14 and up) the notification stays after completion; on
        		// API 11 to 13 it shows only while the download runs.
        		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
        			// esto hace que aparesca una notificacion que luego de finalizar
        			// se puede tocar y automaticamente abre el archivo descargado.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        		} else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        		}
                                                
            } else {
            	// crear un receiver para notificar fin de download porque el setNotificationVisibility no está 
            	// disponible, la notificacion al tocarla abre la lista de descargas.
                BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						// only this download's completion is told, once
						if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
								&& intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId){
							context.unregisterReceiver(this);
							showNotificationDownloads(context, filename);
						}
					}
				};
				
				// Registered on the Context given to execute; it stays registered until a
				// broadcast with this download's id arrives.
				context.registerReceiver(onDownloadComplete, 
						new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);                        
            
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver reads downloadId only when a broadcast comes, so it compares against
            // the id stored here.
            downloadId = manager.enqueue(request);
		} else {
			CompatUtils.startCompatibleTask(new DownloadAsyncTask(context), url);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void showNotificationDownloads(Context context, String text){
		
		NotificationManager notifyManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		 
		mBuilder.setContentTitle(text)
				.setContentText(context.getString(R.string.notif_end_download))
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
		Intent notificationIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		// Tapping the notification opens the system list of downloads, not the file itself.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		mBuilder.setContentIntent(contentIntent);		
		
		// ID allows you to update the notification later on.
		notifyManager.notify(0, mBuilder.build());
	}
	
	@SuppressLint("DefaultLocale")
	private String getValidFileName(File dir, String filename){
		String fileString = filename;
		
		if(!dir.exists()){
			return fileString;
		}
		
		File[] files = dir.listFiles();
		
		if(files.length == 0){
			// no hay archivos en el directorio
			return fileString;
		}
		
		File file = new File(dir, filename);
		if(file.exists()){
			// the file exists! find a non existent name
			int number = 1;
			// the number goes before the last extension, or at the end of a name with no dot
			int dot = filename.lastIndexOf('.');
			String name = dot < 0 ? filename : filename.substring(0, dot);
			String extension = dot < 0 ? "" : filename.substring(dot);
			
			// Example: with "report.pdf" and "report-1.pdf" present, the loop tries
			// "report-1.pdf", then stops at "report-2.pdf" and returns it.
			while(file.exists()){
				fileString = String.format("%s-%d%s", name, number, extension);
				file = new File(dir, fileString);
				number++;
			}
			
			fileString = file.getName();
			return fileString;
		}
		
		return filename;
	}
	
	/**
	 * Fallback downloader: onPreExecute creates the progress notification on the UI thread before
	 * doInBackground uses it, and onPostExecute reports any error and closes the notification.
	 */
	private class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	    private Context context;
		private NotificationProgress progress;
	    private Exception exception;

	    DownloadAsyncTask(Context context){
	    	super();
	    	this.context = context;
	    }
	    
	    @Override
		protected void onPreExecute() {
	    	progress = new NotificationProgress(context);
		}
	    
		protected void onProgressUpdate(Integer... progreso) {
			progress.updateProgress(progreso[0]);
		}
	    
		@Override
		protected Boolean doInBackground(String... urls) {
			InputStream input = null;
	        OutputStream output = null;
	
	        String url = urls[0];
	        
	        // Storage shared over USB cannot be written, so the task fails with the
	        // storage-unavailable error.
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
				exception = new RuntimeException(context.getString(R.string.sdcard_unavailable));
				return false;    
			} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    	// We can read and write the media            	
	            File destDirectory = 
	            		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	            destDirectory.mkdirs();	
	            
	            String fileName = url.substring(url.lastIndexOf('/') + 1);		            
	            // The free name is picked before writing, so the new file does not replace one
	            // that was present when the name was checked.
	            String validFileName = getValidFileName(destDirectory, fileName);
	            File file = new File(destDirectory, validFileName);
	            
	            progress.show(file, validFileName, context.getString(R.string.notif_star_download));
		    	
	            try {
					URL fileUrl = new URL(url);
	                URLConnection connection = fileUrl.openConnection();
	                // getContentLength returns -1 when the server sends no length, which turns off
	                // the progress updates below.
	                int fileLength = connection.getContentLength();
	                
	                // download the file
	                input = new BufferedInputStream(connection.getInputStream());
	                output = new FileOutputStream(file);
	
	                byte data[] = new byte[1024];
	                long total = 0;
	                // For a 2,048,000-byte file the step is 102,400, and progress is published each
	                // time the running total passes a multiple of it. An unknown length (-1) or
	                // files under 20 bytes give step 0, so no updates are sent.
	                long step = fileLength / 20;
	                int count;
	                while ((count = input.read(data)) != -1) {
	                	total += count;
	                    // publishing the progress....
	                	if(step > 0 && (total - count) / step < total / step){
	                		// 20 progress updates
		                    publishProgress((int) (total * 100 / fileLength));
	                	}
	                    
	                    output.write(data, 0, count);		                    
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	exception = e;
	                return false;
	            } finally {
	                if (input != null) {
	                    try {
	                        input.close();
	                    } catch (IOException ignored) {
	                    }
	                }
	                if (output != null) {
	                    try {
	                        output.close();
	                    } catch (IOException ignored) {
	                    }
	                }
	            }
	            return true;
			} else {
				exception = new RuntimeException(context.getString(R.string.sdcard_unavailable));
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				// Storage problems are stored as RuntimeException, which selects the storage
				// message; other failures, such as an IOException, get the generic download error.
				if (exception instanceof RuntimeException) {			
					MessageBox.showLongTime(context, context.getString(R.string.sdcard_unavailable));
				} else {
					MessageBox.shortTimeShow(context, context.getString(R.string.download_error));
				}
			}
			// The notification is finished on both success and failure.
			progress.finishProgress(context.getString(R.string.notif_end_download));
		}
	}	
}
