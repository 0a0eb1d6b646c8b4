/*
 * Wraps Android APIs that changed between platform versions, using the newer call when
 * Build.VERSION.SDK_INT allows it and an older or deprecated one otherwise. It covers dialog
 * builders, web view text size, AsyncTask execution, screen size, view backgrounds and a check for
 * the download list app. It also offers version tests for callers' own branching. All methods are
 * static and keep no state.
 */
package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

public class CompatUtils {

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public static Builder getAlertDialogBuilder(Context context) {
        // THEME_HOLO_LIGHT needs Honeycomb, so older versions get a builder with the default
        // theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return new Builder(context);

        return new Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setWebViewTextSize(WebSettings webSettings, int textSizeIndex) {
        // Both paths take the same 0 to 4 index. Index 3, for example, becomes a 150 percent zoom
        // on Ice Cream Sandwich and later, and TextSize.LARGER on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(getTextSizeInPercent(textSizeIndex));
        else
            webSettings.setTextSize(getTextSize(textSizeIndex));
    }

    @SuppressWarnings("deprecation")
    private static TextSize getTextSize(int textSizeIndex) {
        final TextSize textSize;

        // Any index outside 0 to 4 falls back to NORMAL, the same as index 2.
        switch (textSizeIndex) {
            case 0:
                textSize = TextSize.SMALLEST;
                break;

            case 1:
                textSize = TextSize.SMALLER;
                break;

            case 2:
                textSize = TextSize.NORMAL;
                break;

            case 3:
                textSize = TextSize.LARGER;
                break;

            case 4:
                textSize = TextSize.LARGEST;
                break;

            default:
                textSize = TextSize.NORMAL;
                break;
        }

        return textSize;
    }

    private static int getTextSizeInPercent(int textSizeIndex) {
        final int textSize;

        // Index 2 has no case and reaches the default of 100 percent, as does any index outside 0
        // to 4. The other indexes map to 50, 75, 150 and 200.
        switch (textSizeIndex) {
            case 0:
                textSize = 50;
                break;
            case 1:
                textSize = 75;
                break;
            case 3:
                textSize = 150;
                break;
            case 4:
                textSize = 200;
                break;
            default:
                textSize = 100;
                break;
        }

        return textSize;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> void startCompatibleTask(
            AsyncTask<Params, Progress, Result> asyncTask, Params... params) {

        // From Honeycomb on, plain execute runs tasks one at a time on a serial executor. Naming
        // the thread pool lets tasks run alongside each other. Older versions fall back to
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            asyncTask.execute(params);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    public static ScreenDimension getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final ScreenDimension screenDimension;

        // Display.getSize exists from Honeycomb MR2. Older devices use the deprecated getWidth and
        // getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point size = new Point();
            display.getSize(size);

            screenDimension = new ScreenDimension(size.x, size.y);
        } else {
            screenDimension = new ScreenDimension(display.getWidth(), display.getHeight());
        }

        return screenDimension;
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        boolean result = false;
        try {
            // Looks for the launcher activity of the platform's downloads list app; any match
            // means it is installed. Before Gingerbread the result stays false, and any exception
            // from the query also gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName("com.android.providers.downloads.ui",
                        "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                result = list.size() > 0;
            }
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    public static void setTextViewBackground(TextView textView, Drawable drawable) {
        // setBackground exists only from Jelly Bean. setViewBackground does the same for any View,
        // with the version test written the other way round.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(drawable);
        else
            textView.setBackgroundDrawable(drawable);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(drawable);
        else
            view.setBackground(drawable);
    }

    // HELPER COMPATIBILITY

    /**
     * Checks if the current device supports Android Honeycomb.
     *
     * @return true if the current device supports Android Honeycomb.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Checks if the current device supports Android Honeycomb MR1.
     *
     * @return true if the current device supports Android Honeycomb MR1.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Checks if the current device supports Android Ice Cream Sandwich.
     *
     * @return true if the current device supports Android Ice Cream Sandwich.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Checks if the current device supports Android Jelly Bean 4.2
     *
     * @return true if the current device supports Android Jelly Bean 4.2
     */
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static void clearWebView(WebView webView) {
        // Loading about:blank replaces the current page, leaving the WebView empty without
        // destroying it.
        webView.loadUrl("about:blank");
    }

    /**
     * Holds the display width and height in pixels, as returned by getScreenSize.
     */
    public static class ScreenDimension {
        public final int width;
        public final int height;

        public ScreenDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
