/*
 * Shows advertising in the host activity: either a server-chosen custom banner in a web view or an
 * AdView banner, plus an interstitial shown between screens. show requests an AdView ad, fetches
 * banner descriptions on a background task and preloads the interstitial. When the task finishes,
 * a non-empty list replaces the AdView with a custom banner; otherwise the AdView stays. One
 * shared instance holds the views, while the activity lives in a static field set by getInstance,
 * so getInstance must be called with the current activity before other methods.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BannerHelper {
    /**
     * Created eagerly and replaced only by newInstance, so the interstitial and custom banner
     * survive across activities that share it.
     */
    private static BannerHelper instance = new BannerHelper();
    /**
     * Static and overwritten on every getInstance call, so every instance, including one made by
     * newInstance, uses the activity passed most recently.
     */
    private static Activity context;
    private FrameLayout customBanner;
    private WebView webView;
    private AdView adView;
    /**
     * Banner group sent to the server. It stays 0 unless setIdGroup runs before show.
     */
    private int idGroup = 0;

    private InterstitialAd interstitial;

    private BannerHelper() {

    }

    public static BannerHelper getInstance(Activity activity) {
        context = activity;

        return instance;
    }

    public BannerHelper newInstance() {
        // The fresh instance starts with no views, interstitial or group, while the static
        // activity is kept.
        instance = new BannerHelper();
        return instance;
    }

    private String getServiceURL() {
        // With a country_id string of "5" and idGroup 3, the suffix appended to the service base
        // is bannersByCountry?idCountry=5&idGroup=3. Integer.valueOf throws NumberFormatException
        // if country_id is not a number.
        return context.getString(R.string.url_get_service).
                concat(String.format("bannersByCountry?idCountry=%d&idGroup=%d", Integer.valueOf(context.getString(R.string.country_id)), idGroup));
    }

    /**
     * Runs on LoadTask's background thread. Any failure in the request or in parsing yields an
     * empty list rather than an exception. A failure while closing the stream does too, since the
     * return inside finally replaces the parsed result.
     */
    private List<BannerSummary> getAdvertisingFromServer() {
        InputStream in = null;
        List<BannerSummary> result;
        try {
            HttpGet request = new HttpGet(getServiceURL());

            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response = httpclient.execute(request);
            in = response.getEntity().getContent();

            result = parseJSON(in);
        } catch (Exception e) {
            result = new ArrayList<BannerHelper.BannerSummary>();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignored) {
                    return new ArrayList<BannerHelper.BannerSummary>();
                }
        }

        return result;
    }

    public void show() {
        // When SPHelper.showAds is false, nothing is requested and existing views keep their
        // current state.
        if (!SPHelper.showAds())
            return;

        try {
            showAdView();
            // LoadTask.onPostExecute later decides which banner stays visible. Exceptions thrown
            // here are only printed.
            CompatUtils.startCompatibleTask(new LoadTask());
            loadInterstitialAd();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        // Loaded once and then reused; hide clears it so the next show loads a fresh one.
        // NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch.
        if (interstitial == null)
            try {

                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId(context.getString(R.string.admob_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            } catch (Exception exception) {
                Crashlytics.logException(exception);
            } catch (NoClassDefFoundError exception) {
                Crashlytics.logException(exception);
            }
    }

    public void hide() {
        hideAdView();
        // With no interstitial, showFullBanner runs its action directly until show loads a new
        // one.
        interstitial = null;
    }

    private void hideAdView() {
        adView = (AdView) context.findViewById(R.id.adView);
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    private void hideCustomBanner() {
        if (this.customBanner != null)
            this.customBanner.setVisibility(View.GONE);
    }

    /**
     * If a banner was built earlier, it is moved from its old parent into the current activity's
     * main_container; in that case the list is ignored and the earlier random pick stays.
     * Otherwise the layout is inflated and one banner's image is loaded. summaries must be
     * non-empty because Random.nextInt(0) throws, and onPostExecute checks this.
     */
    private void showCustomBanner(List<BannerSummary> summaries) {
        if (this.customBanner != null) {
            ViewGroup parent = (ViewGroup) this.customBanner.getParent();

            if (parent != null)
                parent.removeView(this.customBanner);

            LinearLayout mainContainer = (LinearLayout) context.findViewById(R.id.main_container);
            mainContainer.addView(this.customBanner);
            // it may have been hidden after an empty or failed load
            this.customBanner.setVisibility(View.VISIBLE);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.customBanner = (FrameLayout) inflater.inflate(R.layout.custom_banner, null);

            webView = (WebView) this.customBanner.findViewById(R.id.web_view);
            webView.setScrollContainer(false);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links followed inside the banner load in the same web view.
                    view.loadUrl(url);
                    return true;
                }
            });

            final BannerSummary summary;
            Random rnd = new Random();
            // Picks uniformly: with three summaries, nextInt(3) gives index 0, 1 or 2.
            summary = summaries.get(rnd.nextInt(summaries.size()));

            webView.loadUrl(summary.urlImage);

            TextView text = (TextView) this.customBanner.findViewById(R.id.txt_web_view);

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A banner without a target URL holds the text "null", which is what a JSON
                    // null becomes when read with getString. It is sent to the service's
                    // ProcessBanner address with its id instead, and the rewritten URL stays on
                    // the summary for later taps.
                    if (summary.url.equalsIgnoreCase("null"))
                        summary.url = String.format("%sProcessBanner?idBanner=%d",
                                context.getString(R.string.url_get_service), summary.idBanner);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(summary.url));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                }
            });

            LinearLayout mainContainer = (LinearLayout) context.findViewById(R.id.main_container);

            // Hides the AdView so only one kind of banner shows at a time.
            if (adView != null)
                adView.setVisibility(View.GONE);

            mainContainer.addView(this.customBanner);
        }
    }

    private void showAdView() {
        try {
            // Looked up again on each call because the activity may have changed. A layout without
            // R.id.adView simply skips the request.
            adView = (AdView) context.findViewById(R.id.adView);
            if (adView != null) {
                // Request for Ads
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            Crashlytics.logException(e);
        }
    }

    private List<BannerSummary> parseJSON(InputStream in) throws Exception {
        // Expects a JSON array of objects that each carry idBanner, description, url and urlImage.
        // A missing key throws, and getAdvertisingFromServer turns that into an empty list.
        String jstr = IOUtil.toString(in);

        JSONArray objs = new JSONArray(jstr);
        JSONObject obj;
        BannerSummary b;
        ArrayList<BannerSummary> list = new ArrayList<BannerHelper.BannerSummary>();

        for (int i = 0; i < objs.length(); ++i) {
            obj = objs.getJSONObject(i);
            b = new BannerSummary(
                    obj.getInt("idBanner"),
                    obj.getString("description"),
                    obj.getString("url"),
                    obj.getString("urlImage"));
            list.add(b);
        }

        return list;
    }

    /**
     * adView stays referenced after being destroyed, but showAdView and hideAdView fetch it from
     * the activity again on their next call.
     */
    public void destroy() {
        if (adView != null)
            adView.destroy();

        if (webView != null)
            webView.destroy();

        // the banner's web view is gone, so the next custom banner is made anew
        if (customBanner != null && customBanner.getParent() != null)
            ((ViewGroup) customBanner.getParent()).removeView(customBanner);
        customBanner = null;
        webView = null;
    }

    public void pause() {
        if (adView != null)
            adView.pause();
    }

    public void resume() {
        if (adView != null)
            adView.resume();
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public void showFullBanner(final FragmentActivity activity, final Runnable actionOnClose) {
        // When ads are off or the interval has not passed, the action runs at once and SPHelper's
        // counter goes up by one. The counter is reset only after an interstitial is actually
        // shown, so it reflects calls since the last one shown.
        if (!SPHelper.showAds() || !SPHelper.isTimeToShowInterstitialAd()) {
            actionOnClose.run();
            SPHelper.incrementInterstitialAdCount();
            return;
        }

        // If the ad is not loaded yet, the action runs immediately and the counter is left
        // unchanged.
        if (interstitial == null || !interstitial.isLoaded()) {
            actionOnClose.run();
            return;
        }

        // actionOnClose runs only once the user closes the ad. Exceptions from it are printed here
        // so they do not propagate into the ads library's callback.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                try {
                    actionOnClose.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        interstitial.show();
        SPHelper.resetInterstitialAdCount();
    }

    /**
     * Fetches the banner list off the main thread, then chooses between the custom banner and the
     * AdView on the main thread.
     */
    protected class LoadTask extends AsyncTask<Void, String, Boolean> {
        private List<BannerSummary> summaries;
        private Exception exception = null;

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Void... args) {
            Boolean success = false;
            try {
                summaries = getAdvertisingFromServer();
                success = true;
            } catch (Exception e) {
                exception = e;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A non-empty list puts a custom banner in place of the AdView. An empty list, which
            // is also what a failed fetch returns, hides any custom banner and requests an AdView
            // ad.
            if (exception == null && summaries.size() > 0) {
                hideAdView();
                showCustomBanner(summaries);
                return;
            }

            hideCustomBanner();
            showAdView();
        }
    }

    /**
     * url is not final because the click handler may replace a "null" placeholder with the
     * ProcessBanner URL.
     */
    final class BannerSummary {

        public final int idBanner;
        public final String description;
        public final String urlImage;
        public String url;

        /**
         * Parameters take url before urlImage, matching parseJSON's call, although the fields are
         * declared in the other order.
         */
        public BannerSummary(int idBanner, String description, String url, String urlImage) {
            this.idBanner = idBanner;
            this.description = description;
            this.urlImage = urlImage;
            this.url = url;
        }
    }
}
