/*
 * Covers the work Main starts in the background: push registration with the favourites, the app
 * version check and its dialogs, and the daily site sync. It also covers the GCM receive path,
 * from broadcast through GcmIntentService to a notification. Tests call startMain, which waits
 * with settle until AsyncTask's pool is idle and posted results have run. The helpers store and
 * push put sites in the database and deliver messages.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.dao.SitesDao;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.gcm.GcmIntentService;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.AppUpdater;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import newsservice.NewsService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Push registration and messages, the update check and the daily sync. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The Robolectric application, used to send broadcasts and read the started services and
     * notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /**
     * Builds a fresh Main each call; calling it again simulates another app start against the same
     * stored preferences and database.
     */
    private Main startMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        return main;
    }

    /** Waits until the app's background tasks are done and their results posted. */
    private void settle() throws Exception {
        // The cast relies on Android's AsyncTask pool being a ThreadPoolExecutor, whose active
        // count and queue show pending work.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Callable<Boolean> idle = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        // checked twice, since a task handed to a new worker thread is briefly not counted
        TestSupport.waitFor(() -> idle.call() && sleep() && idle.call());
        // Runs the results and follow-up work that finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always returns true so the pause can sit inside the && chain of the wait condition.
     */
    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    private Sites store(int id, long date, boolean favourite) throws Exception {
        Sites site = new Sites(id, 1, "Sitio " + id, null, "http://sitio" + id + ".example/", "Asunción",
                3, new Date(date), false, "Paraguay", "S", "#1565C0");
        site.setFavourite(favourite ? 1 : 0);
        DaoFactory.getInstance().getSitesDao().create(site);
        return site;
    }

    /** Delivers a push message as the system does and runs the service it starts. */
    private List<Notification> push(String... extras) throws Exception {
        // Extras come as key, value pairs: push("idSite", "1") sets idSite to "1". An odd count
        // throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The package category is needed for the app's receiver to match the broadcast.
        intent.addCategory(app.getPackageName());
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the service is built and started here with
        // the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<GcmIntentService> service =
                Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The service ends with stopSelf; after that, every notification posted so far is
        // returned.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void startRegistersForPushWithFavourites() throws Exception {
        // Two local favourites, 4 and 7, are expected in the registration sent to the service.
        store(4, 1434360600000L, true);
        store(7, 1441910700000L, true);
        startMain();
        TestSupport.waitFor(() -> SPHelper.getGcmRegistrationId() != null);

        List<NewsService.User> users = NewsService.users();
        assertEquals(1, users.size());
        assertEquals(SPHelper.getGcmRegistrationId(), users.get(0).regId());
        assertEquals(Arrays.asList(4, 7), users.get(0).favs());
        assertEquals(1, SPHelper.getUserId());
        assertEquals(1, SPHelper.getAppVersion());
    }

    @Test
    public void registrationIsRepeatedOnlyForAnotherAppVersion() throws Exception {
        // A second start with the same app version does not register again.
        startMain();
        String first = SPHelper.getGcmRegistrationId();
        startMain();
        assertEquals(1, NewsService.users().size());

        // Storing the registration under app version 0 makes the next start register again, with a
        // new id and the current version 1.
        SPHelper.setGcmRegistrationId(first, 0);
        startMain();
        assertEquals(2, NewsService.users().size());
        assertNotEquals(first, SPHelper.getGcmRegistrationId());
        assertEquals(1, SPHelper.getAppVersion());
    }

    @Test
    public void pushAboutAKnownSiteShowsANotificationThatOpensIt() throws Exception {
        store(1, 1425211230000L, false);
        // Site 1 is known locally, so the message's title becomes the notification text.
        List<Notification> shown = push("idSite", "1", "title", "Nuevo paro de transporte",
                "URL", "http://sitio1.example/paro");
        assertEquals(1, shown.size());
        assertEquals("Nuevo paro de transporte", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens Main, which shows the site's name as title, loads the
        // message URL in its WebView and leaves no wake lock held.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sitio 1", main.getSupportActionBar().getTitle());
        WebView web = (WebView) main.findViewById(R.id.webView);
        assertEquals("http://sitio1.example/paro", shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void noNotificationWhenOffUnknownSiteOrOtherMessageType() throws Exception {
        store(1, 1425211230000L, false);
        // No notification is posted for a deleted_messages type, for unknown site 99 or for a
        // message without idSite.
        assertTrue(push("idSite", "1", "title", "t", "message_type", "deleted_messages").isEmpty());
        assertTrue(push("idSite", "99", "title", "t").isEmpty());
        assertTrue(push("title", "t").isEmpty());
        // With notifications turned off in preferences, even a valid message posts nothing.
        SPHelper.getSharedPreferencies().edit().putBoolean(SPHelper.PREF_ACTIVATE_NOTIFICATIONS, false).commit();
        assertTrue(push("idSite", "1", "title", "t").isEmpty());
    }

    @Test
    public void newerOptionalVersionAsksAndNoGoesOn() throws Exception {
        // An optional newer version shows a dialog naming it; "No" closes the dialog and Main
        // keeps running without starting anything.
        NewsService.setLatestVersion("1.1.0", false);
        Main main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.0"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedVersionHasOnlyTheStoreButtonAndClosesTheScreen() throws Exception {
        NewsService.setLatestVersion("2.0.0", true);
        Main main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.0"));
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sameOrOlderVersionShowsNothing() throws Exception {
        Main main = startMain();
        // A forced 1.0.0 and an older 0.9.5 both produce no dialog, so a version only counts when
        // it is newer than the installed one.
        new AppUpdater().init(main, new AppUpdater.AppVersion(new JSONObject("{\"Version\":\"1.0.0\",\"ForceUpdate\":true}")), null);
        new AppUpdater().init(main, new AppUpdater.AppVersion(new JSONObject("{\"Version\":\"0.9.5\",\"ForceUpdate\":false}")), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withTheServiceDownNothingIsKeptAndTheNextStartRetries() throws Exception {
        // The service is restarted in finally so later tests find it running even if startMain
        // throws.
        NewsService.stop();
        try {
            startMain();
        } finally {
            NewsService.start();
        }
        // A failed start stores no registration id, leaves the sync due and shows no update
        // dialog.
        assertNull(SPHelper.getGcmRegistrationId());
        assertTrue(SPHelper.isTimeToProcessData());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next start retries both: it registers a user and the sync stores site 8.
        startMain();
        assertEquals(1, NewsService.users().size());
        assertNotNull(DaoFactory.getInstance().getSitesDao().getById(8));
    }

    @Test
    public void dailySyncStoresChangedSitesOncePerDay() throws Exception {
        // Site 4 is stored locally as a favourite with an older update time than the service
        // holds.
        store(4, 1425211230000L, true);
        startMain();
        SitesDao dao = DaoFactory.getInstance().getSitesDao();
        // After the sync, site 1 is absent and site 8 is stored. Site 4 takes the service's update
        // time but keeps its local favourite flag.
        assertNull(dao.getById(1));
        assertEquals("Frontera Noticias", dao.getById(8).getShortText());
        assertTrue(dao.getById(4).isFavourite());
        assertEquals(1434360600000L, dao.getById(4).getUpdateDate().getTime());
        assertFalse(SPHelper.isTimeToProcessData());

        // Deleting site 8 and starting again the same day brings nothing back, because the sync
        // runs once a day.
        dao.deleteById(8);
        startMain();
        assertNull(dao.getById(8));
    }
}
