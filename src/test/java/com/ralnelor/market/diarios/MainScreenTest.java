/*
 * Exercises Main's favourites list, the remove and sort dialogs, the browser fragment and the
 * navigation drawer. Sites are written straight into the database through DaoFactory before Main
 * is built. Helpers read the fragment in content_frame after running pending transactions, and
 * read item labels from either Sites or NavDrawerItem entries. They also read toolbar menu icons
 * and the drawer's open state. Votes and broken-link reports are read from NewsService inside
 * waitFor, since they arrive after the click returns.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.fragments.SearchByRegionFragment;
import com.ralnelor.market.diarios.core.fragments.SearchResultsFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsservice.NewsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, remove, sort, browser and the drawer, all inside Main. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
        SPHelper.updateTimeToProcessData(); // synced today: no daily sync over the test's sites
    }

    // Alfa, Beta, Zeta by name; Beta, Zeta, Alfa by country; Zeta, Beta, Alfa by country and region.
    private static void threeFavourites() throws Exception {
        fav(1, 1, "Alfa", "Central", 3, "Paraguay", "asuncionhoy.example/", true);
        fav(11, 5, "Beta", "Córdoba", 1, "Argentina", "http://correocordobes.example/", true);
        fav(9, 4, "Zeta", "Buenos Aires", 1, "Argentina", "http://diarioporteno.example/", true);
        // Otro is stored but is not a favourite, so lists built from these rows hold three sites,
        // not four.
        fav(2, 1, "Otro", "Asunción", 3, "Paraguay", "http://heraldocapitalino.example/", false);
    }

    private static Sites fav(int id, int group, String name, String groupName, int country,
            String countryName, String url, boolean favourite) throws Exception {
        // Every seeded site shares the icon text AH and the colour #1565C0, which the drawer test
        // reads back from Alfa's row.
        Sites s = new Sites(id, group, name, null, url, groupName, country, null, false, countryName, "AH", "#1565C0");
        s.setFavourite(favourite ? 1 : 0);
        // Written through the DAO before Main starts, so the first list load already sees it.
        DaoFactory.getInstance().getSitesDao().create(s);
        return s;
    }

    private static Fragment shown(Main main) {
        // Commits made by clicks are queued; without running them first, findFragmentById may
        // still return the previous fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ActivityController<Main> browse(Sites site) {
        // Returns the controller rather than the activity, so a test can recreate Main later.
        return Robolectric.buildActivity(Main.class, new Intent().putExtra("id_site", site)).setup();
    }

    private static ListView list(Main main) {
        // Works only while the shown fragment has a view holding android.R.id.list, such as the
        // favourites screen.
        return (ListView) shown(main).getView().findViewById(android.R.id.list);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The drawer's adapter mixes site rows and NavDrawerItem rows; any item that is
            // neither fails the cast.
            out.add(item instanceof Sites ? ((Sites) item).getShortText() : ((NavDrawerItem) item).getLabel());
        }
        return out;
    }

    private static Main startWithList(int count) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The list fills after setup returns, so this waits until it holds the expected count;
        // with 0 it waits for an attached empty adapter.
        TestSupport.waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == count);
        return main;
    }

    private static void tapDrawer(Main main, String label) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // lastIndexOf is used because "Mis diarios" appears twice in the drawer, at index 0 and
        // again among the options at index 5, and this taps the option entry. If the label is
        // absent, pos is -1.
        int pos = names(drawer.getAdapter()).lastIndexOf(label);
        drawer.performItemClick(null, pos, pos);
        TestSupport.waitFor(() -> true);
    }

    private static void tapDelete(Main main, int position) {
        ListView list = list(main);
        // Builds a fresh row view from the adapter rather than finding one in the ListView, then
        // clicks that row's delete button.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.btDelete).performClick();
    }

    private static void shareTarget(Main main, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        // Registers an app that answers plain-text ACTION_SEND, so the share chooser has targets.
        // The share test adds one outside app and one under this app's own package prefix.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static Menu menu(Main main) throws Exception {
        TestSupport.waitFor(() -> true);
        // The support Toolbar acting as action bar holds the menu that the tests inspect.
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static int icon(Main main, int id) throws Exception {
        // Gives the resource id the item's icon was created from, which tests compare with
        // R.drawable ids.
        return shadowOf(menu(main).findItem(id).getIcon()).getCreatedFromResId();
    }

    // Slides the drawer the way drawn frames do (Robolectric draws none).
    private static void openDrawer(Main main, boolean open) {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        if (open) layout.openDrawer(Gravity.START); else layout.closeDrawer(Gravity.START);
        // Fifty steps of 20 ms advance the main looper 1 s in all. Each step calls computeScroll
        // to move the drawer's slide as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        // Fails if 1 s of steps was not enough for the drawer to settle.
        assertEquals(open, layout.isDrawerOpen(Gravity.START));
    }

    private static List<String> drawer(Main main) {
        return names(((ListView) main.findViewById(R.id.left_drawer)).getAdapter());
    }

    @Test
    public void favouritesShowInSavedOrderAndTapOpensTheBrowser() throws Exception {
        threeFavourites();
        // Sort preference 2 orders by country, giving Beta, Zeta, Alfa for these sites.
        SPHelper.setSortPreference(2);
        Main main = startWithList(3);
        assertEquals(List.of("Beta", "Zeta", "Alfa"), names(list(main).getAdapter()));

        // Position 2 is Alfa under that order, so the browser opens titled Alfa.
        list(main).performItemClick(null, 2, 2);
        assertTrue(shown(main) instanceof BrowserViewFragment);
        assertEquals("Alfa", main.getSupportActionBar().getTitle());
    }

    @Test
    public void withNoFavouritesTheAddButtonOpensAddSites() throws Exception {
        Main main = startWithList(0);
        // With no favourites the add button is visible and leads to the region search screen.
        View add = shown(main).getView().findViewById(R.id.addButton);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(shown(main) instanceof SearchByRegionFragment);
    }

    @Test
    public void removeAskedYesDropsItFromListDatabaseAndDrawerAndVotesMinusOne() throws Exception {
        threeFavourites();
        Main main = startWithList(3);
        // Under the default order by name, position 0 is Alfa, id 1.
        tapDelete(main, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing sends a minus-one vote for site 1; the list, the database flag and the drawer
        // are checked only after that vote arrives.
        TestSupport.waitFor(() -> NewsService.votes(1) == -1);

        assertEquals(List.of("Beta", "Zeta"), names(list(main).getAdapter()));
        assertFalse(DaoFactory.getInstance().getSitesDao().getById(1).isFavourite());
        assertFalse(drawer(main).contains("Alfa"));
    }

    @Test
    public void removeAnsweredNoKeepsItAndRemovingTheLastShowsTheEmptyState() throws Exception {
        fav(1, 1, "Alfa", "Central", 3, "Paraguay", "http://a.example/", true);
        Main main = startWithList(1);
        tapDelete(main, 0);
        // Declining keeps the row and its favourite flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, list(main).getAdapter().getCount());
        assertTrue(DaoFactory.getInstance().getSitesDao().getById(1).isFavourite());

        tapDelete(main, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Removing the last favourite swaps the list host for the add button.
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.addButton).getVisibility());
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.list_host).getVisibility());
    }

    @Test
    public void sortFromTheDrawerSavesTheOrderAndReloadsListAndDrawer() throws Exception {
        threeFavourites();
        Main main = startWithList(3);
        assertEquals(List.of("Alfa", "Beta", "Zeta"), names(list(main).getAdapter()));
        tapDrawer(main, "Ordenar");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens on the stored order, here by name, which matches the order seen on
        // start.
        assertTrue(((RadioButton) dialog.findViewById(R.id.sort_by_name)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.sort_by_country_region)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the reload, since the list changes after the dialog closes.
        TestSupport.waitFor(() -> names(list(main).getAdapter()).equals(List.of("Zeta", "Beta", "Alfa")));

        // Ordering by country and region is stored as preference 3.
        assertEquals(3, SPHelper.getSortPreference());
        // Index 0 is the drawer's header, so entries 1 to 3 are the favourites, now in the new
        // order.
        assertEquals(List.of("Zeta", "Beta", "Alfa"), drawer(main).subList(1, 4));
    }

    @Test
    public void browseFromTheIntentLoadsTheSiteTogglesFavouriteAndBackWalksHistory() throws Exception {
        Sites site = fav(1, 1, "Alfa", "Central", 3, "Paraguay", "asuncionhoy.example/", false);
        // A site that is not yet a favourite, opened directly from the intent extra.
        Main main = browse(site).get();
        assertTrue(shown(main) instanceof BrowserViewFragment);
        assertEquals("Alfa", main.getSupportActionBar().getTitle());
        WebView web = (WebView) main.findViewById(R.id.webView);
        assertEquals("http://asuncionhoy.example/", shadowOf(web).getLastLoadedUrl());

        // The icon starts as the plain bookmark because the site is not a favourite.
        assertEquals(R.drawable.ic_action_bookmark, icon(main, R.id.favorite));
        shadowOf(main).clickMenuItem(R.id.favorite);
        assertEquals("Alfa se agregó a tus diarios", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_bookmark_press, icon(main, R.id.favorite));
        assertTrue(DaoFactory.getInstance().getSitesDao().getById(1).isFavourite());
        TestSupport.waitFor(() -> NewsService.votes(1) == 1);
        // The drawer list does not yet hold Alfa; it appears once the drawer is opened.
        assertFalse(drawer(main).contains("Alfa"));
        openDrawer(main, true);
        assertTrue(drawer(main).contains("Alfa"));
        openDrawer(main, false);

        // Two history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory("http://asuncionhoy.example/");
        shadowOf(web).pushEntryToHistory("http://asuncionhoy.example/nota");
        // The first back goes back in the WebView's history; the second ends on the favourites
        // list.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        main.onBackPressed();
        assertTrue(shown(main) instanceof FavoritesFragment);
    }

    @Test
    public void favouriteOffInTheBrowserAndRotationKeepOnePageAboveTheList() throws Exception {
        Sites site = fav(1, 1, "Alfa", "Central", 3, "Paraguay", "http://asuncionhoy.example/", true);
        ActivityController<Main> c = browse(site);
        // Starting from a favourite, the toggle removes it and shows the plain icon.
        shadowOf(c.get()).clickMenuItem(R.id.favorite);
        assertEquals("Alfa se quitó de tus diarios", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_bookmark, icon(c.get(), R.id.favorite));
        assertFalse(DaoFactory.getInstance().getSitesDao().getById(1).isFavourite());
        TestSupport.waitFor(() -> NewsService.votes(1) == -1);

        // After recreation the browser page is still on top, titled Alfa, and a single back
        // reaches the list.
        Main main = c.recreate().get();
        assertEquals("Alfa", main.getSupportActionBar().getTitle());
        main.onBackPressed();
        assertTrue(shown(main) instanceof FavoritesFragment);
    }

    @Test
    public void browserMenuSharesRefreshesOpensOutsideAndReportsABrokenLink() throws Exception {
        Sites site = fav(1, 1, "Alfa", "Central", 3, "Paraguay", "http://asuncionhoy.example/", true);
        Main main = browse(site).get();
        WebView web = (WebView) main.findViewById(R.id.webView);

        shareTarget(main, "com.other.mail");
        // Two share targets are registered; the chooser's wrapped target and its empty
        // EXTRA_INITIAL_INTENTS are checked below.
        shareTarget(main, "com.ralnelor.market.diarios.paraguay");
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The intent the chooser wraps is pinned to the other app's package.
        assertEquals("com.other.mail", target.getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(main).clickMenuItem(R.id.refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(main).clickMenuItem(R.id.browser);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://asuncionhoy.example/", view.getDataString());

        assertFalse(menu(main).findItem(R.id.broken_link).isVisible());
        // Error code -2 is reported for the page's own URL; only after this error does the
        // broken-link item appear.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "x", "http://asuncionhoy.example/");
        assertTrue(menu(main).findItem(R.id.broken_link).isVisible());
        shadowOf(main).clickMenuItem(R.id.broken_link);
        TestSupport.waitFor(() -> NewsService.brokenLinks().size() == 1);
        // The report's first field is the site id, "1".
        assertEquals("1", NewsService.brokenLinks().get(0)[0]);
        TestSupport.waitFor(() -> "Gracias, el enlace roto fue reportado".equals(ShadowToast.getTextOfLatestToast()));

        // With the service stopped, the report fails and the generic error toast shows; start
        // brings the service back for later tests.
        NewsService.stop();
        shadowOf(main).clickMenuItem(R.id.broken_link);
        TestSupport.waitFor(() -> main.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        NewsService.start();
    }

    @Test
    public void browserWithNoSiteAndNoFavouritesGoesBack() throws Exception {
        Main main = startWithList(0);
        // Opens the browser with an empty Bundle, so no site is given, while there are no
        // favourites.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                BrowserViewFragment.newInstance(new Bundle())).addToBackStack(null).commit();
        // The fragment goes back on its own, leaving the favourites list shown.
        TestSupport.waitFor(() -> shown(main) instanceof FavoritesFragment);
    }

    @Test
    public void drawerListsFavouritesAndItsEntriesOpenTheirScreens() throws Exception {
        threeFavourites();
        Main main = startWithList(3);
        // The order is the header, the three favourites by name, the Opciones heading, then the
        // option entries, so "Mis diarios" appears at index 0 and 5.
        assertEquals(List.of("Mis diarios", "Alfa", "Beta", "Zeta", "Opciones", "Mis diarios",
                "Agregar diarios", "Buscar", "Ordenar", "Salir"), drawer(main));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Row 1 is Alfa's; its icon text and background come from the site's AH and #1565C0.
        TextView icon = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.navmenuitem_icontext);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("AH", icon.getText().toString());
        // #1565C0 parsed as a colour gets full alpha, hence 0xFF1565C0.
        assertEquals(0xFF1565C0, ((ShapeDrawable) icon.getBackground()).getPaint().getColor());

        // A favourite tapped in the drawer opens its browser page, titled with its name.
        tapDrawer(main, "Zeta");
        assertTrue(shown(main) instanceof BrowserViewFragment);
        assertEquals("Zeta", main.getSupportActionBar().getTitle());
        tapDrawer(main, "Agregar diarios");
        assertTrue(shown(main) instanceof SearchByRegionFragment);
        assertEquals("Agregar diarios", main.getSupportActionBar().getTitle());
        tapDrawer(main, "Buscar");
        assertTrue(shown(main) instanceof SearchResultsFragment);
        tapDrawer(main, "Mis diarios");
        assertTrue(shown(main) instanceof FavoritesFragment);
        // Salir finishes the activity.
        tapDrawer(main, "Salir");
        assertTrue(main.isFinishing());
    }
}
