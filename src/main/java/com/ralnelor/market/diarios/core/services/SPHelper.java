/*
 * Static access point for the app's default SharedPreferences, holding flags and counters for the
 * favourites backup, the daily data sync, interstitial ads, help, sort order, browser view and
 * navigation updates, plus the user ID and the GCM registration ID with its app version. Every
 * getter reads through getSharedPreferencies, which creates the shared instance lazily from the
 * application context, and every setter writes with a synchronous commit. Each getter supplies its
 * own default for a missing key, so a fresh install behaves as those defaults say.
 * comeFromSettings alone lives in a static field rather than in preferences, so it is lost when
 * the process ends.
 */
package com.ralnelor.market.diarios.core.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnelor.market.diarios.core.DiariosApplication;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.DateHelper;

import java.sql.SQLException;
import java.util.List;

public class SPHelper {

    /**
     * Resolved once, at class load, from the application object, so the static reference holds the
     * application context rather than any activity.
     */
    private static final Context context = DiariosApplication.getInstance().getApplicationContext();
    private static SharedPreferences sp;
    /**
     * Count at which isTimeToShowInterstitialAd starts returning true.
     */
    private static final int INTERSTITIAL_AD_COUNT = 2;
    private static boolean comeFromSettings;
    /**
     * Keys used only inside this class.
     */
    private static final String
            INTERSTITIAL_AD = "interstitial_add",
            DB_INITIALIZED = "db_initialized",
            LAST_SYNC_TIME = "LAST_SYNC_TIME",
            GCM_REGISTRATION_ID = "registration_id",
            APP_VERSION = "app_version",
            UPDATE_NAVIGATION = "_update_navigation",
            SHOW_ADS = "show_ads",
            SHOW_BROWSER_VIEW = "show_browser_view",
            BACKUP_FAVOURITES  = "BACKUP_FAVOURITES",
            REMOVE_HELP = "_remove_help",
            HELP = "_help",
            PREF_CHECK_FOR_FAVORITE = "pref_check_fav";
    /**
     * Keys also read directly by other classes, for example PREF_ACTIVATE_NOTIFICATIONS in
     * GcmIntentService.
     */
    public static  final String
            PREF_SORT = "pref_sort",
            PREF_TEXT_SIZE = "pref_text_size",
            PREF_ENABLE_SLIDE_MENU = "pref_enable_slide_menu",
            PREF_ENABLE_JAVASCRIPT = "pref_enable_javascript",
            PREF_KEEP_SCREEN_ON = "pref_keep_screen_on",
            PREF_DEFAULT_ZOOM = "pref_default_zoom",
            USER_ID = "user_id",
            PREF_ACTIVATE_NOTIFICATIONS = "pref_notify";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long SYNC_TIME = 24 * 60 * 60 * 1000;

    public static boolean backupFavouritesDone(){
        return getSharedPreferencies().getBoolean(BACKUP_FAVOURITES, false);
    }

    /**
     * Clears the done flag, so backupFavouritesDone returns false until backupFavourites runs
     * again.
     */
    public static void forceToBackupFavourites(){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putBoolean(BACKUP_FAVOURITES, false);
        e.commit();
    }

    /**
     * A last-sync time of 0 makes isTimeToProcessData true at any current time at least one day
     * after the epoch.
     */
    public static void forceToSynchronizate(){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putLong(LAST_SYNC_TIME, 0L);
        e.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static SharedPreferences getSharedPreferencies(){
        if(sp == null){
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sp;
    }

    /**
     * Writes each favourite as key = its short text and value = its site ID, in the same editor as
     * the done flag, so everything lands in one commit. Two favourites with the same short text
     * leave only the later ID. A database failure is rethrown unchecked, and nothing is committed.
     */
    public static void backupFavourites(){
        SharedPreferences sharedPrefs =  getSharedPreferencies();
        try {
            List<Sites> favourites = DaoFactory.getInstance().getSitesDao().getFavourites();
            SharedPreferences.Editor e = sharedPrefs.edit();
            for (Sites site: favourites) {
                e.putInt(site.getShortText(), site.getIdSite());
            }
            e.putBoolean(BACKUP_FAVOURITES, true);
            e.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing key counts as 0. Example: last sync at 1,000 ms and now 86,401,000 ms gives
     * 86,400,000, equal to SYNC_TIME, so it returns true.
     */
    public static boolean isTimeToProcessData(){
        long lastTime = getSharedPreferencies().getLong(LAST_SYNC_TIME, 0);
        return DateHelper.getCurrentTimeMillis() - lastTime >= SYNC_TIME;
    }

    public static void updateTimeToProcessData(){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putLong(LAST_SYNC_TIME, DateHelper.getCurrentTimeMillis());
        e.commit();
    }

    public static void incrementInterstitialAdCount(){
        // A missing key counts as 0, so the first call stores 1.
        int i = getSharedPreferencies().getInt(INTERSTITIAL_AD, 0);
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putInt(INTERSTITIAL_AD, i+1);
        e.commit();
    }

    public static void resetInterstitialAdCount(){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putInt(INTERSTITIAL_AD, 0);
        e.commit();
    }

    /**
     * Starting from a reset, two increments bring the count to 2 and this returns true.
     */
    public static boolean isTimeToShowInterstitialAd(){
        int i = getSharedPreferencies().getInt(INTERSTITIAL_AD, 0);
        return i >= INTERSTITIAL_AD_COUNT;
    }

    public static boolean isPurchaseInitialised(){
        return getSharedPreferencies().getBoolean(DB_INITIALIZED, false);
    }

    public static void setPurchaseInitialised(boolean initialised){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putBoolean(DB_INITIALIZED, initialised);
        e.commit();
    }

    /**
     * Returns 1 when no sort order has been saved.
     */
    public static int getSortPreference(){
        return getSharedPreferencies().getInt(PREF_SORT, 1);
    }

    public static void setSortPreference(int sortPreference){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putInt(PREF_SORT, sortPreference);
        e.commit();
    }

    public static boolean showAds(){
        return getSharedPreferencies().getBoolean(SHOW_ADS, true);
    }

    public static boolean removeHelp(){
        return getSharedPreferencies().getBoolean(REMOVE_HELP, false);
    }

    public static boolean showHelp(){
        return getSharedPreferencies().getBoolean(HELP, true);
    }

    public static void setShowHelp(boolean show){
        SharedPreferences.Editor e =  getSharedPreferencies().edit();
        e.putBoolean(HELP, show);
        e.commit();
    }

    public static void setShowAds(boolean show){
        SharedPreferences.Editor e =  getSharedPreferencies().edit();
        e.putBoolean(SHOW_ADS, show);
        e.commit();
    }

    public static void setRemoveHelp(boolean remove){
        SharedPreferences.Editor e =  getSharedPreferencies().edit();
        e.putBoolean(REMOVE_HELP, remove);
        e.commit();
    }

    public static void setBrowserView(boolean value){
        SharedPreferences.Editor e =  getSharedPreferencies().edit();
        e.putBoolean(SHOW_BROWSER_VIEW, value);
        e.commit();
    }

    /**
     * Held in memory only and never written to preferences.
     */
    public static boolean comeFromSettings(){
        return comeFromSettings;
    }

    public static void setComeFromSettings(boolean value){
        comeFromSettings = value;
    }

    public static boolean showBrowserView(Context context){
        // Defaults to true, so the browser view is shown until setBrowserView(false) is stored.
        return getSharedPreferencies().getBoolean(SHOW_BROWSER_VIEW, true);
    }

    public static boolean checkForFavorites(){
        return getSharedPreferencies().getBoolean(PREF_CHECK_FOR_FAVORITE, true);
    }

    public static void setCheckForFavorites(boolean value){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putBoolean(PREF_CHECK_FOR_FAVORITE, value);
        e.commit();
    }

    /**
     * Both values go in one commit, so a reader sees the new ID together with its version code.
     */
    public static void setGcmRegistrationId(String regId, int appVersion){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putString(GCM_REGISTRATION_ID, regId);
        e.putInt(APP_VERSION, appVersion);
        e.commit();
    }

    public static void setUserId(int idUser){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putInt(USER_ID, idUser);
        e.commit();
    }

    /**
     * Returns 0 when no user ID has been stored.
     */
    public static int getUserId(){
        return getSharedPreferencies().getInt(USER_ID, 0);
    }

    public static String getGcmRegistrationId(){
        // Returns null when nothing has been stored; GcmRegister treats that the same as an empty
        // ID.
        return getSharedPreferencies().getString(GCM_REGISTRATION_ID, null);
    }

    public static int getAppVersion(){
        // Version code saved along with the registration ID, or 0 if none has been saved.
        return getSharedPreferencies().getInt(APP_VERSION, 0);
    }

    public static void setUpdateNavigation(boolean update){
        SharedPreferences.Editor e = getSharedPreferencies().edit();
        e.putBoolean(UPDATE_NAVIGATION, update);
        e.commit();
    }

    public static boolean updateNavigation(){
        // Defaults to false until setUpdateNavigation(true) is stored.
        return getSharedPreferencies().getBoolean(UPDATE_NAVIGATION, false);
    }
}
