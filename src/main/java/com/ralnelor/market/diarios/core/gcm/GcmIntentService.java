/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * ordinary data messages into a notification that opens Main for the site named in the payload.
 * onHandleIntent sorts each intent by GCM message type, logs send errors and server-side
 * deletions, and calls sendNotification only for regular messages while the notifications
 * preference is on. Intents that carry extras end with GcmBroadcastReceiver.completeWakefulIntent,
 * which hands the wakeful intent back once processing is over.
 */
package com.ralnelor.market.diarios.core.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

public class GcmIntentService extends IntentService {

    /**
     * A fixed ID means each new notification replaces the one already shown instead of stacking
     * beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    /**
     * IntentService needs a name for its worker thread; intents are handled there one at a time,
     * in arrival order.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The type reported by GoogleCloudMessaging picks the branch below; any type not
            // matched is ignored.
            String messageType = gcm.getMessageType(intent);

            // An empty bundle does nothing, but the wakeful intent is still completed below.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.d("GCM", "send error " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.d("GCM", "Deleted messages on server: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // Notifications are shown unless the user has turned that setting off.
                    boolean canNotify = SPHelper.getSharedPreferencies().getBoolean(SPHelper.PREF_ACTIVATE_NOTIFICATIONS, true);
                    if(canNotify){
                        sendNotification(extras);
                    }
                }
            }
            // Reached after every branch, including a disabled notification setting or an unknown
            // type, so every intent with extras is completed.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Looks up the site by the payload's idSite, optionally takes its URL from the payload, and
     * posts a notification whose text is the payload's title; if no site matches, nothing is
     * posted.
     */
    private void sendNotification(Bundle extras) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A missing or non-numeric idSite makes parseInt throw; the catch below prints it and
            // no notification appears.
            Sites site = DaoFactory.getInstance().getSitesDao().getById(Integer.parseInt(extras.getString("idSite")));
            if(site != null) {
                if(extras.getString("URL") != null){
                    // The URL is changed only on this in-memory Sites object handed to Main;
                    // nothing here writes it back to the database.
                    site.setURL(extras.getString("URL"));
                }
                Intent intent = new Intent(this, Main.class);
                intent.putExtra("id_site", site);
                // If Main is already in the task, the activities above it are cleared so it
                // receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with this
                // site, and FLAG_ONE_SHOT lets it fire only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notif_icon).setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("title")))
                        .setContentText(extras.getString("title")).setContentIntent(contentIntent)
                        .setAutoCancel(true);

                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
