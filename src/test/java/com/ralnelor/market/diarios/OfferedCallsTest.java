/*
 * Calls public helpers directly, outside the screens that use them. These are the file download
 * with its notification, the sectioned site list adapter, the filter of the site name adapter, the
 * save dialog, the per-intent object store and the date parser. Download tests set the external
 * storage state, start DownloadHelper on a URL and wait for the notification whose text is the
 * finished message. Adapter tests build rows with getView and read their child views. Filtering is
 * asynchronous, so filter waits for its FilterListener before reading items.
 */
package com.ralnelor.market.diarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.EntryAdapter;
import com.ralnelor.market.diarios.controls.sectionlist.EntryItem;
import com.ralnelor.market.diarios.controls.sectionlist.Item;
import com.ralnelor.market.diarios.controls.sectionlist.SectionItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.adapters.ListItemAdapter;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.saveNewsDialog;
import com.ralnelor.market.diarios.core.utils.DateHelper;
import com.ralnelor.market.diarios.core.utils.DownloadHelper;
import com.ralnelor.market.diarios.core.utils.IntentExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calls offered to other code: DownloadHelper, EntryAdapter, ListItemAdapter's filter, saveNewsDialog, IntentExtras, DateHelper. */
@RunWith(RobolectricTestRunner.class)
public class OfferedCallsTest {
    /**
     * The Robolectric application, used as context for helpers, adapters and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    private File downloads() {
        // Public Downloads directory, where the tests expect the downloaded file to land.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Downloads the stand-in's sample file with storage in the given state; waits for the finished notification. */
    private Notification download(String storageState) throws Exception {
        return download(storageState, "sample.txt");
    }

    /**
     * Both download overloads end here; name is appended to the fixed files URL.
     */
    private Notification download(String storageState, String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(storageState);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first keeps an earlier download's finished notification at id 0 from ending the
        // wait at once.
        manager.cancelAll();
        new DownloadHelper().execute(app, "http://newsapp.example/files/" + name);
        // Every case waits for the finished notification, including unmounted storage, so that
        // case must still post it.
        TestSupport.waitFor(() -> shadowOf(manager).getNotification(0) != null && app.getString(R.string.notif_end_download)
                .equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void downloadSavesTheFileIntoDownloadsWithAProgressNotification() throws Exception {
        Notification done = download(Environment.MEDIA_MOUNTED);
        assertEquals("sample.txt", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // 3754 is the byte size of the sample file served at that URL.
        assertEquals(3754, new File(downloads(), "sample.txt").length());
    }

    @Test
    public void downloadTakesAFreeNameWhenTheFileExists() throws Exception {
        downloads().mkdirs();
        // An empty file already holds the name; the download must leave it alone and pick another.
        assertTrue(new File(downloads(), "sample.txt").createNewFile());
        download(Environment.MEDIA_MOUNTED);
        // The old file keeps length 0, and the new one gets "-1" before the extension.
        assertEquals(0, new File(downloads(), "sample.txt").length());
        assertEquals(3754, new File(downloads(), "sample-1.txt").length());
    }

    @Test
    public void downloadNumbersANameWithNoDotOrSeveralDotsBeforeItsLastExtension() throws Exception {
        downloads().mkdirs();
        assertTrue(new File(downloads(), "notas").createNewFile());
        assertTrue(new File(downloads(), "notas.2015.txt").createNewFile());
        // With no dot the suffix goes at the end, so notas becomes notas-1. With several dots it
        // goes before the last one, so notas.2015.txt becomes notas.2015-1.txt.
        assertEquals("notas-1", String.valueOf(download(Environment.MEDIA_MOUNTED, "notas").extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("notas.2015-1.txt", String.valueOf(download(Environment.MEDIA_MOUNTED, "notas.2015.txt")
                .extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void downloadWithoutMountedStorageShowsItsMessage() throws Exception {
        download(Environment.MEDIA_UNMOUNTED);
        // Without mounted storage a toast names the problem and no file is written.
        assertEquals(app.getString(R.string.sdcard_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads(), "sample.txt").exists());
    }

    private Sites site(int id, int idCountry, String name, String iconText, String iconColor, int favourite) {
        // Group 1 and a fixed URL; only the id, country, name, icon text, colour and favourite
        // flag vary between tests.
        Sites site = new Sites(id, 1, name, "", "http://x.example/", "", idCountry, new Date(), false, "", iconText, iconColor);
        site.setFavourite(favourite);
        return site;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void entryAdapterShowsSectionsAndEntriesWithChecksThatReachOnCheckSiteAndIcons() {
        List<String> checked = new ArrayList<>();
        EntryItem entry = new EntryItem("Diario Asunción Hoy", "Asunción", site(1, 3, "Diario Asunción Hoy", "AH", "#1565C0", 1));
        // Overriding onCheckSite records each checkbox change as title=value.
        EntryAdapter adapter = new EntryAdapter(app, Arrays.<Item>asList(new SectionItem("Paraguay"), entry), true, true) {
            @Override
            public void onCheckSite(EntryItem item, boolean value) {
                checked.add(item.title + "=" + value);
            }
        };
        ListView parent = new ListView(app);
        // Position 0 is a SectionItem and renders as a plain TextView with the section's title.
        assertEquals("Paraguay", ((TextView) adapter.getView(0, null, parent)).getText().toString());

        View row = adapter.getView(1, null, parent);
        assertEquals("Diario Asunción Hoy", text(row, android.R.id.text1));
        assertEquals("Asunción", text(row, android.R.id.text2));
        assertEquals("AH", text(row, R.id.txt_icon));
        assertEquals(0xFF1565C0, ((ShapeDrawable) row.findViewById(R.id.txt_icon).getBackground())
                .getPaint().getColor());
        CheckBox check = row.findViewById(android.R.id.checkbox);
        // A favourite value of 1 shows the box checked, and clicking it reports false for the
        // entry.
        assertTrue(check.isChecked());
        check.performClick();
        assertEquals(Arrays.asList("Diario Asunción Hoy=false"), checked);
    }

    @Test
    public void entryAdapterGivesASiteWithoutIconItsCountrysDomainAndShape() {
        // With no icon text or colour, the row falls back to the country's code and shape.
        Sites porteno = site(9, 1, "Diario Porteño", null, null, 0);
        EntryAdapter adapter = new EntryAdapter(app, Arrays.<Item>asList(new EntryItem("Diario Porteño", "", porteno)), true, true);
        View row = adapter.getView(0, null, new ListView(app));
        // For country id 1 that is the text ar and the shape_ar drawable; favourite 0 leaves the
        // box unchecked.
        assertEquals("ar", text(row, R.id.txt_icon));
        assertEquals(R.drawable.shape_ar, shadowOf(row.findViewById(R.id.txt_icon).getBackground()).getCreatedFromResId());
        assertFalse(((CheckBox) row.findViewById(android.R.id.checkbox)).isChecked());

        // A third constructor argument of false hides the checkbox while the icon still shows.
        View iconOnly = new EntryAdapter(app, Arrays.<Item>asList(new EntryItem("Diario Porteño", "", porteno)), false, true)
                .getView(0, null, new ListView(app));
        assertEquals("ar", text(iconOnly, R.id.txt_icon));
        assertEquals(View.GONE, iconOnly.findViewById(android.R.id.checkbox).getVisibility());
    }

    private List<String> filter(ListItemAdapter<Sites> adapter, String text) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Android's Filter computes results on a worker thread and applies them on the main
        // thread; the listener sets done once they are applied.
        adapter.getFilter().filter(text, count -> done.set(true));
        TestSupport.waitFor(done::get);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(adapter.getItem(i).getShortText());
        return names;
    }

    private ListItemAdapter<Sites> names() {
        // Three names in a fixed order; the empty filter must give them back in that same order.
        return new ListItemAdapter<>(app, new ArrayList<>(Arrays.asList(new Sites(1, "Diario Asunción Hoy", "", false),
                new Sites(1, "Crónica del Mercado", "", false), new Sites(3, "Diario del Este", "", false))), false);
    }

    @Test
    public void listItemAdapterFilterMatchesTheStartOfAnyWordOfTheName() throws Exception {
        ListItemAdapter<Sites> adapter = names();
        // "Merc" matches the start of the word Mercado; "ercado" starts no word and matches
        // nothing.
        assertEquals(Arrays.asList("Crónica del Mercado"), filter(adapter, "Merc"));
        assertEquals(Arrays.asList(), filter(adapter, "ercado"));
    }

    @Test
    public void listItemAdapterFilterWithASpaceMatchesAnywhereAndEmptyGivesBackAll() throws Exception {
        ListItemAdapter<Sites> adapter = names();
        // With a space the text matches as a substring, ignoring case: "o del e" lies only inside
        // "Diario del Este", whose E is a capital.
        assertEquals(Arrays.asList("Diario del Este"), filter(adapter, "o del e"));
        // Empty text restores all three names in their original order.
        assertEquals(Arrays.asList("Diario Asunción Hoy", "Crónica del Mercado", "Diario del Este"), filter(adapter, ""));
    }

    @Test
    public void saveNewsDialogRefusesAnEmptyNameAndClosesWithOne() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        saveNewsDialog dialog = new saveNewsDialog();
        dialog.create("Mis diarios");
        dialog.show(main.getSupportFragmentManager(), "save");
        // Idling runs the queued show, so the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();

        Button save = dialog.getView().findViewById(R.id.bt_suggest);
        // With the name field empty, saving shows suggest_invalid_data and the dialog stays open.
        save.performClick();
        assertEquals(main.getString(R.string.suggest_invalid_data), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) dialog.getView().findViewById(R.id.suggest_name)).setText("Lecturas");
        save.performClick();
        // Idling lets the dismissal finish; the fragment is then gone from the manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("save"));
    }

    @Test
    public void intentExtrasKeepObjectsPerIntentUntilRemoved() {
        android.content.Intent one = new android.content.Intent(), other = new android.content.Intent();
        Object site = new Object();
        IntentExtras.putExtra(one, "site", site);
        IntentExtras.putExtra(one, "page", 2);
        IntentExtras.putExtra(other, "site", "another");
        // Identity, not equality: the same object comes back, and each intent keeps its own
        // values.
        assertTrue(site == IntentExtras.getExtra(one, "site"));
        assertEquals("another", IntentExtras.getExtra(other, "site"));

        // Removing one key leaves the intent's other keys in place.
        IntentExtras.removeExtra(one, "site");
        assertNull(IntentExtras.getExtra(one, "site"));
        assertEquals(2, IntentExtras.getExtra(one, "page"));
        // Clearing one intent leaves other intents' entries in place.
        IntentExtras.removeAllExtras(one);
        assertNull(IntentExtras.getExtra(one, "page"));
        assertEquals("another", IntentExtras.getExtra(other, "site"));
    }

    @Test
    public void dateHelperReadsTheServiceDatesAndWritesTheSyncDate() {
        // In the /Date(ms±hhmm)/ form the offset does not change the instant, so all three strings
        // give 1425211230000 ms.
        Date date = DateHelper.getFromJSON("/Date(1425211230000-0300)/");
        assertEquals(1425211230000L, date.getTime());
        assertEquals(date, DateHelper.getFromJSON("/Date(1425211230000)/"));
        assertEquals(date, DateHelper.getFromJSON("/Date(1425211230000+0100)/"));
        // raw dates are GMT-3 wall time, with or without a fraction of a second
        assertEquals(date, DateHelper.getDateTimeFromRaw("2015-03-01 09:00:30"));
        // 1425211230000 ms is 12:00:30 UTC on that day, which is 09:00:30 at GMT-3; the .5
        // fraction adds 500 ms.
        assertEquals(1425211230500L, DateHelper.getDateTimeFromRaw("2015-03-01 09:00:30.5").getTime());
        // A null date gives null rather than a string.
        assertNull(DateHelper.toString(null));
    }
}
