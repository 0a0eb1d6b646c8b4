/*
 * Drives Main and SearchActivity under Robolectric through the site-browsing features, and checks
 * what the screens show, which sites are stored and the votes and suggestions that NewsService
 * records. Each test starts from TestSupport.freshStart, builds an activity and reaches a screen
 * through tapDrawer or a search intent. It then uses TestSupport.waitFor to let background loads
 * finish while the main looper runs. The helpers read the fragment in R.id.content_frame (shown),
 * its list entries (list, names, texts) and the site a BrowserViewFragment was opened with
 * (openedSite). stored and favourite read and write sites through DaoFactory's sites DAO.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.SearchActivity;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.IEntity;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.SearchByRegionFragment;
import com.ralnelor.market.diarios.core.fragments.SearchResultsFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CacheUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsservice.NewsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add sites by region, search, system search, suggest a site, and the rankings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Runs before every test, so service data and preferences left by an earlier test cannot
     * change the results.
     */
    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void addSitesByRegionTogglesFavouritesAndOpensTheSite() throws Exception {
        // Site 4 is made a favourite before Main starts, so its checkbox in the region list must
        // already be checked when the list first appears.
        favourite(4);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tapDrawer(main, R.string.nav_add_sites);
        // The add-sites screen loads in the background. names stays empty until the region
        // fragment has a view, so three names means the first region's sites are listed.
        TestSupport.waitFor(() -> names(main).size() == 3);
        Spinner countries = (Spinner) main.findViewById(R.id.countries);
        // The country with id 3 is the one preselected, and its first region holds the three sites
        // asserted next.
        assertEquals(3, ((Country) countries.getSelectedItem()).id);
        assertEquals(Arrays.asList("Diario Asunción Hoy", "El Heraldo Capitalino", "Crónica del Mercado"), names(main));

        ((Spinner) main.findViewById(R.id.regions)).setSelection(1);
        // Picking the second region reloads the list with that region's two sites.
        TestSupport.waitFor(() -> names(main).equals(Arrays.asList("La Voz de Luque", "Noticias San Lorenzo")));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // check reads laid-out row views, and getChildAt returns null for rows that are not yet
        // laid out, so the test waits for both rows.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Row 0 is site 4, favourited in setup; row 1 is site 5, which is not.
        assertTrue(check(list, 0).isChecked());
        assertFalse(check(list, 1).isChecked());

        // Checking site 5 stores it as a favourite, shows a toast, flags the navigation for
        // refresh and sends a vote; unchecking it clears the stored flag and the vote count drops
        // back to 0.
        check(list, 1).performClick();
        assertTrue(stored(5).isFavourite());
        assertEquals("Noticias San Lorenzo se agregó a tus diarios", ShadowToast.getTextOfLatestToast());
        assertTrue(SPHelper.updateNavigation());
        // The vote goes out in the background, so the count is polled rather than read once.
        TestSupport.waitFor(() -> NewsService.votes(5) == 1);
        check(list, 1).performClick();
        assertFalse(stored(5).isFavourite());
        TestSupport.waitFor(() -> NewsService.votes(5) == 0);

        // Tapping row 0 opens site 4 in the browser fragment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(4, openedSite(main));
    }

    @Test
    public void searchInTheAppNeedsTwoLettersAndListsMyCountrysMatches() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tapDrawer(main, R.string.nav_search);
        // Waits until the search results fragment is shown and its list already has an adapter, so
        // that adapter can serve as a baseline.
        TestSupport.waitFor(() -> shown(main) instanceof SearchResultsFragment && list(main).getAdapter() != null);
        // A search that runs replaces the adapter, so comparing against this one tells whether the
        // query was accepted.
        ListAdapter first = list(main).getAdapter();
        EditText text = (EditText) main.findViewById(R.id.txt_search);

        // A one-letter query is refused: no progress bar appears and the adapter stays the same
        // object.
        text.setText("d");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
        assertSame(first, list(main).getAdapter());

        // The upper-case query still matches names containing "Diario", so the match ignores case.
        text.setText("DIARIO");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> list(main).getAdapter() != first);
        assertEquals(Arrays.asList("Diario Asunción Hoy", "Diario del Este"), names(main));
        // The results carry one footer, the row whose bt_suggest button suggest presses.
        assertEquals(1, ((HeaderViewListAdapter) list(main).getAdapter()).getFootersCount());

        // Position 1 is "Diario del Este", which opens site 7.
        list(main).performItemClick(null, 1, 1);
        assertEquals(7, openedSite(main));
    }

    @Test
    public void systemSearchListsMatchesAndOpensOneInMain() throws Exception {
        // search builds SearchActivity from an ACTION_SEARCH intent and waits for its first
        // results.
        SearchActivity search = search("diario");
        assertEquals("Resultados para: diario", search.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) search.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Diario Asunción Hoy", "Diario del Este"), texts(list.getAdapter()));
        // The single footer is the suggest row.
        assertEquals(1, list.getFooterViewsCount());

        // onNewIntent reruns the search in the same activity; the footer count stays at 1 after
        // each rerun, so the footer is not added twice.
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "noticias"));
        TestSupport.waitFor(() -> texts(list.getAdapter()).equals(Arrays.asList("Noticias San Lorenzo", "Frontera Noticias")));
        assertEquals(1, list.getFooterViewsCount());
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "diario"));
        TestSupport.waitFor(() -> texts(list.getAdapter()).equals(Arrays.asList("Diario Asunción Hoy", "Diario del Este")));

        // Tapping a result finishes SearchActivity and starts Main with an intent; Main built from
        // that intent opens site 1, "Diario Asunción Hoy".
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertEquals(1, openedSite(main));
    }

    @Test
    public void suggestRefusesEmptyNameAndBadAddressAndSendsAGoodOne() throws Exception {
        SearchActivity search = search("diario");
        // An empty name is refused first, then an address that is not a URL; neither one reaches
        // the service.
        suggest(search, "", "www.nuevo.example");
        assertEquals("Ingresá el nombre del diario", ShadowToast.getTextOfLatestToast());
        suggest(search, "Nuevo Diario", "no es una dirección");
        assertEquals("La dirección web no es válida", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NewsService.suggestions().size());

        suggest(search, "Nuevo Diario", "www.nuevodiario.example");
        assertEquals("Gracias por tu sugerencia", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> NewsService.suggestions().size() == 1);
        // Each suggestion is recorded as a two-element array, name then address.
        assertArrayEquals(new String[]{"Nuevo Diario", "http://www.nuevodiario.example"}, NewsService.suggestions().get(0));
    }

    @Test
    public void suggestKeepsAGivenHttpOrHttpsPrefix() throws Exception {
        SearchActivity search = search("diario");
        suggest(search, "Otro", "http://otro.example/portada");
        TestSupport.waitFor(() -> NewsService.suggestions().size() == 1);
        assertEquals("http://otro.example/portada", NewsService.suggestions().get(0)[1]);
        suggest(search, "Seguro", "https://seguro.example/portada");
        TestSupport.waitFor(() -> NewsService.suggestions().size() == 2);
        assertEquals("https://seguro.example/portada", NewsService.suggestions().get(1)[1]);
    }

    @Test
    public void rankingsFollowTheVotesAndKeepLocalFavourites() throws Exception {
        // Site 1 is the only one marked as a favourite in the local database.
        favourite(1);
        ServiceManager service = new ServiceManager(RuntimeEnvironment.getApplication());
        // Six votes give site 9 three votes, site 7 two and site 1 one.
        for (int id : new int[]{9, 9, 9, 7, 7, 1}) {
            service.sendFavoriteFromTask(id, true);
        }
        TestSupport.waitFor(() -> NewsService.votes(9) == 3 && NewsService.votes(7) == 2 && NewsService.votes(1) == 1);

        // The local ranking, asked for three, returns sites 7 and 1 without site 9, even though
        // site 9 has the most votes. Only site 1 carries the local favourite flag.
        List<Sites> local = service.getFavoritesRankLocal(3);
        assertEquals(Arrays.asList(7, 1), ids(local));
        assertFalse(local.get(0).isFavourite());
        assertTrue(local.get(1).isFavourite());
        // The global ranking orders all three sites by vote count, from most votes to fewest.
        assertEquals(Arrays.asList(9, 7, 1), ids(service.getFavoritesRankGlobal(3)));
    }

    @Test
    public void regionsAreCachedPerCountry() throws Exception {
        // Set before Main starts, together with a cached region list for country 1 that differs
        // from the service's list; seeing "Córdoba" later proves the cache is read.
        SPHelper.updateTimeToProcessData();
        CacheUtils.setGroupsByCountry(1, Arrays.asList(new Groups(5, 1, "Córdoba", null, "", null, false)));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        tapDrawer(main, R.string.nav_add_sites);
        TestSupport.waitFor(() -> main.findViewById(R.id.regions) != null
                && ((Spinner) main.findViewById(R.id.regions)).getAdapter() != null);
        Spinner regions = (Spinner) main.findViewById(R.id.regions);
        // Regions shown for the default country 3 are also written to the cache for that country.
        assertEquals(Arrays.asList("Asunción", "Central", "Alto Paraná"), texts(regions.getAdapter()));
        assertEquals(3, CacheUtils.getGroupsByCountry(3).size());

        ((Spinner) main.findViewById(R.id.countries)).setSelection(0);
        // Selecting position 0, country 1, shows only the cached "Córdoba" region.
        TestSupport.waitFor(() -> texts(regions.getAdapter()).equals(Arrays.asList("Córdoba")));
        // leave no made-up regions behind for later tests in this JVM
        SPHelper.getSharedPreferencies().edit().clear().commit();
        CacheUtils.getCountries();
    }

    /**
     * Reads one site from the local database by its id.
     */
    private static Sites stored(int id) throws Exception {
        return DaoFactory.getInstance().getSitesDao().getById(id);
    }

    /**
     * The site's group is loaded first so that the site is in the database before it is read and
     * updated; ids below 4 are taken to be in group 1 and the rest in group 2, so favourite(4)
     * loads group 2.
     */
    private static void favourite(int id) throws Exception {
        new ServiceManager(RuntimeEnvironment.getApplication()).getSitesByGroup(id < 4 ? 1 : 2);
        Sites site = stored(id);
        site.setFavourite(1);
        DaoFactory.getInstance().getSitesDao().update(site);
    }

    /**
     * The query intent is delivered at creation; the method returns once the results list has an
     * adapter.
     */
    private static SearchActivity search(String query) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return search;
    }

    /**
     * The footer is the list's last position; its freshly built view's bt_suggest opens the
     * dialog, which is filled in and confirmed. Idling the looper then runs the posted work, such
     * as the toast.
     */
    private static void suggest(SearchActivity search, String name, String url) {
        ListView list = (ListView) search.findViewById(android.R.id.list);
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.bt_suggest).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.suggest_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.suggest_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the drawer from last to first and clicks the first entry whose label equals the given
     * string resource; fails the test if no entry matches.
     */
    private static void tapDrawer(Main main, int label) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = drawer.getCount() - 1; i >= 0; i--) {
            if (main.getString(label).equals(((NavDrawerItem) drawer.getItemAtPosition(i)).getLabel())) {
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(label));
    }

    /**
     * Whatever fragment currently fills the content frame, or null if there is none.
     */
    private static Fragment shown(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Waits for the browser fragment and reads the Sites parcelable passed in its "id_site"
     * argument.
     */
    private static int openedSite(Main main) throws Exception {
        TestSupport.waitFor(() -> shown(main) instanceof BrowserViewFragment);
        return ((Sites) shown(main).getArguments().getParcelable("id_site")).getIdSite();
    }

    private static ListView list(Main main) {
        // Assumes the shown fragment has a view holding a list.
        return (ListView) shown(main).getView().findViewById(android.R.id.list);
    }

    private static CheckBox check(ListView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(android.R.id.checkbox);
    }

    /**
     * Returns an empty list unless a region or results fragment with a view is shown, so waitFor
     * can poll it before the screen exists without a NullPointerException.
     */
    private static List<String> names(Main main) {
        Fragment f = shown(main);
        boolean listing = f instanceof SearchByRegionFragment || f instanceof SearchResultsFragment;
        return listing && f.getView() != null ? texts(list(main).getAdapter()) : new ArrayList<String>();
    }

    /** The short texts of an adapter's entities, footers left out. */
    private static List<String> texts(Adapter adapter) {
        // A null adapter gives an empty list, so callers can poll before any adapter is set; every
        // non-null item is cast to IEntity.
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) texts.add(((IEntity) adapter.getItem(i)).getShortText());
        }
        return texts;
    }

    /**
     * Keeps the order of the given list, so assertions check the ranking order too.
     */
    private static List<Integer> ids(List<Sites> sites) {
        List<Integer> ids = new ArrayList<>();
        for (Sites s : sites) ids.add(s.getIdSite());
        return ids;
    }
}
