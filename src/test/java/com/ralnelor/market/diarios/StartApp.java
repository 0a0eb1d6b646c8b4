/*
 * Runs the app the way a launch does, from Splash to Main, against NewsService, and prints the
 * title, the drawer labels and the favourites instead of asserting them. No preferences are
 * cleared first, so the output reflects whatever state is already stored.
 */
package com.ralnelor.market.diarios;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.Splash;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import newsservice.NewsService;

/**
 * Starts the app as a user does (README: mvn -B -q test -Dtest=StartApp): the launcher Splash,
 * its 1.5 s, then Main, and prints what Main shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The service must be running before Splash, because Main's loads call it.
        NewsService.start();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper clock by the splash delay so the Splash posts the start of
        // Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash -> " + next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Main's favourites list fills in the background; printing before the adapter exists would
        // throw.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        System.out.println("Title: " + ((ActionBarActivity) main).getSupportActionBar().getTitle());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Drawer: " + ((NavDrawerItem) drawer.getAdapter().getItem(i)).getLabel());
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Favourite: " + ((Sites) list.getAdapter().getItem(i)).getShortText());
        }
        View add = main.findViewById(R.id.addButton);
        // The add button is only visible when there are no favourites.
        if (add.getVisibility() == View.VISIBLE) {
            System.out.println("No favourites yet; button: " + ((TextView) add).getText());
        }
    }
}
