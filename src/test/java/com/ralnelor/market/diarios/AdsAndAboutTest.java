/*
 * Drives Main through Robolectric to check the ad banner, the interstitial counter behind the
 * browser menu item, and the about panel. Each test starts from TestSupport.freshStart, then
 * launches Main through start, with or without a Sites extra; start first calls BannerHelper's
 * newInstance. The helpers banner, image and tap read the custom banner view, the URL its WebView
 * last loaded, and the data of the activity that a click starts. tap needs the click to start an
 * activity, because it reads that activity's data directly.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Ads (BannerHelper) on the favourites and browser screens, the about panel on large screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAboutTest {
    /**
     * Base of every banner image URL; tests compare the WebView's last loaded URL against this
     * prefix plus a file name.
     */
    private static final String IMG = "http://ads.newsapp.example/img/";
    /**
     * Passed as the id_site extra, so Main opens on this site's browser screen instead of the
     * favourites list.
     */
    private final Sites heraldo = new Sites(2, 1, "El Heraldo Capitalino", "", "http://heraldocapitalino.example/",
            "Asunción", 3, new Date(), false, "Paraguay", "HC", "#C62828");

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    private Main start(Sites site) {
        // Called before each launch, including every pass of the 30-run loop below.
        BannerHelper.getInstance(null).newInstance();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        if (site != null)
            intent.putExtra("id_site", site);
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private View banner(Main main) throws Exception {
        // The custom banner view is added after setup returns, so this waits for it before reading
        // it.
        TestSupport.waitFor(() -> main.findViewById(R.id.txt_web_view) != null);
        return main.findViewById(R.id.txt_web_view);
    }

    private String image(Main main) {
        return shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private String tap(Main main, View view) {
        view.performClick();
        // getNextStartedActivity returns null when the click started nothing, so a view without a
        // link fails here with a NullPointerException rather than an assertion.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void withAdsOnTheBannerShowsThenMyCountrysCustomOneReplacesItAndOpensItsLink() throws Exception {
        Main main = start(null);
        AdView adView = (AdView) main.findViewById(R.id.adView);
        // The platform AdView loads first; the later asserts check that the custom banner then
        // hides it.
        assertTrue(adView.isLoaded());

        View banner = banner(main);
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(IMG + "laestrella.png", image(main));
        assertEquals("http://laestrella.example/ofertas", tap(main, banner));
    }

    @Test
    public void adsOffHideTheBannerAndNormalScreensHaveNoAboutPanel() {
        // Set before start so the launch sees ads turned off.
        SPHelper.setShowAds(false);
        Main main = start(null);
        AdView adView = (AdView) main.findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());
        assertFalse(adView.isLoaded());
        // With ads off no custom banner view exists, and on a normal screen size the about
        // container is absent too.
        assertNull(main.findViewById(R.id.txt_web_view));
        assertNull(main.findViewById(R.id.about_container));
    }

    @Test
    public void theShownSitesGroupBringsItsBannersAndOneWithoutLinkGoesThroughProcessBanner() throws Exception {
        // Which banner shows varies between launches, so up to 30 launches are tried. Runs showing
        // the country's own image are skipped, and the first run with the group's image is checked
        // and ends the test.
        for (int i = 0; i < 30; i++) {
            Main main = start(heraldo);
            View banner = banner(main);
            if (image(main).equals(IMG + "laestrella.png"))
                continue;
            assertEquals(IMG + "feria-libro.png", image(main));
            // This banner has no link of its own, so its tap goes through ProcessBanner with the
            // banner's id.
            assertEquals("http://newsapp.example/services/app/ProcessBanner?idBanner=2", tap(main, banner));
            return;
        }
        // Reached only when all 30 launches showed the country's banner.
        fail("the group's banner never showed");
    }

    @Test
    public void openInBrowserRunsAtOnceWhileTheInterstitialIsNotDueOrNotLoadedAndCountsTowardIt() {
        Main main = start(heraldo);
        for (int i = 0; i < 3; i++) {
            // The interstitial is not due before the first two taps and is due before the third (i
            // = 2). Each tap still opens the site's URL at once.
            assertEquals(i >= 2, SPHelper.isTimeToShowInterstitialAd());
            shadowOf(main).clickMenuItem(R.id.browser);
            assertEquals(heraldo.getURL(), shadowOf(main).getNextStartedActivity().getDataString());
        }
        // The third tap was counted as well, so the interstitial stays due.
        assertTrue(SPHelper.isTimeToShowInterstitialAd());
    }

    @Test
    @Config(qualifiers = "large")
    public void onLargeScreensTheAboutPanelShowsTheVersionAndOpensItsLinksAndContactMail() {
        // a device has an ANDROID_ID (Robolectric has none); this one is not a test device
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        Main main = start(null);
        assertEquals("Ver. 1.0.0", ((TextView) main.findViewById(R.id.about_version)).getText().toString());
        // ids and urls are parallel arrays: the view at index i must open urls[i].
        int[] ids = {R.id.about_fb, R.id.about_tw, R.id.about_lk, R.id.about_gp, R.id.about_logo};
        String[] urls = {"http://www.facebook.com/pages/ExampleCorp/100000000000000",
                "https://twitter.com/#!/ExampleCorp_Market", "http://www.linkedin.com/company/examplecorp-mobile",
                "https://plus.google.com/100000000000000000000/", "http://www.examplecorp.example/"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(urls[i], tap(main, main.findViewById(ids[i])));

        TextView contact = (TextView) main.findViewById(R.id.about_contact);
        assertEquals("contacto@examplecorp.example", contact.getText().toString());
        ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
        // The contact link opens a chooser whose wrapped intent carries the address as the only
        // EXTRA_EMAIL entry.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"contacto@examplecorp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
