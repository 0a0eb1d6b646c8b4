package com.ralnelor.market.diarios;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.concurrent.Callable;

import newsservice.NewsService;

/**
 * Shared test set-up: the news service stand-in, clean preferences, and waiting for the app's
 * background tasks while the main looper runs.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the service stand-in once, resets its data and clears the app's preferences. */
    public static void freshStart() {
        NewsService.start();
        NewsService.reset();
        SPHelper.getSharedPreferencies().edit().clear().commit();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
