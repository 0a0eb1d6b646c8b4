/*
 * Checks the timing of the Splash-to-Main handoff, and that Main opened from Splash's intent shows
 * the favourites fragment with the "my newspapers" title. The looper clock is advanced by hand,
 * first to just before the delay and then past it.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.Splash;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher Splash opens Main on the favourites list after 1.5 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void splashOpensMainOnFavouritesAfterItsDelay() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // At 1400 ms nothing has been started yet; the next 100 ms reaches the 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Main is built from Splash's own intent, so any extras it carries are honoured.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof FavoritesFragment);
        assertEquals(main.getString(R.string.my_newspapers), main.getSupportActionBar().getTitle());
    }
}
