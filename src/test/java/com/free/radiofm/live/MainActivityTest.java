/*
 * Robolectric tests of the main screen. They cover its toolbar and three tabs, the first load of
 * station data from a server folder, and whether a later launch downloads again. They also cover
 * the failure paths (a missing or undecryptable data file, an activity closed before the config
 * answer arrives), the category popup, search, banner rows in the top tab, and a SecurityUtil
 * write-and-read round trip. Every test starts from Device.reset() and reaches the activity either
 * straight through Robolectric or through the Device helpers. Loading, toasts and list updates
 * arrive after setup() returns, so tests idle the main looper or poll with Device.waitUntil before
 * reading views.
 */
package com.free.radiofm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.free.radiofm.live.rate.PreferenceHelper;
import com.free.radiofm.live.ui.activity.MainActivity;
import com.free.radiofm.live.util.SecurityUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test its own empty directory, removed afterwards, to act as the server root, so
     * data files written by one test are never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Resets the shared device state before each test; expectations below, such as six
        // stations after launchWithStations and no toast on a plain relaunch, assume this starting
        // point.
        Device.reset();
    }

    @Test
    public void startShowsToolbarTabsAndProgress() throws Exception {
        // A server that doesn't answer: the first screen stays as it opened.
        System.setProperty("radio.server.dir", folder.getRoot().getPath());
        // With an empty folder as server root no station data arrives, so the progress bar is
        // still visible and the title is the plain app name when the views are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = main.findViewById(R.id.toolBar);
        assertEquals(main.getString(R.string.str_radio_name), toolbar.getTitle());
        // Takes the toolbar's first child as its title view; this holds only while no other child,
        // such as a navigation button, is placed before the title.
        TextView title = (TextView) toolbar.getChildAt(0);
        assertEquals(toolbar.getTitle(), title.getText());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // PlayerTest addresses the tab lists by index in this order: 0 for the top list, 1 for
        // favourites and 2 for recently played.
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_1), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tab_2), tabs.getTabAt(1).getText());
        assertEquals(main.getString(R.string.tab_3), tabs.getTabAt(2).getText());
    }

    @Test
    public void firstLaunchLoadsStationsAndCategories() throws Exception {
        MainActivity main = Device.launchWithStations().get();

        // After a successful load the title becomes the All entry, which carries the station
        // count: six sample stations give All (6 channel).
        assertEquals("All (6 channel)", main.getTitle());
        assertEquals(6, Device.countStations(Device.list(main, 0)));
        // The category popup lists the same counted All entry first, then one entry per category
        // of the sample stations.
        assertEquals(List.of("All (6 channel)", "News", "Music", "Talk"), titles(openCategories(main)));
    }

    @Test
    public void launchWithSameVersionDownloadsNothing() throws Exception {
        // The first launch fetches and stores the six stations, so the second launch below has
        // something to keep.
        Device.launchWithStations();
        // Same version, and a server without the data file: nothing is fetched, the stations stay.
        Device.server(folder.getRoot(), 1, 0);

        // If this launch tried to download, the missing data file would raise the network toast
        // and could empty the list; neither may happen while the version is unchanged.
        MainActivity main = Device.launchWithStations().get();

        assertEquals(6, Device.countStations(Device.list(main, 0)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingDataFileShowsNetworkToastAndIsFetchedAtTheNextLaunch() throws Exception {
        // Version 1 with no data file, on a freshly reset device that has no stations stored yet.
        Device.server(folder.getRoot(), 1, 0);

        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast is not there yet when setup() returns, so the test polls until it appears.
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
        // Same version 1 as before, now with three stations; the next launch still fetches them,
        // so a failed download must not leave that version marked as loaded.
        Device.server(folder.getRoot(), 1, 3);
        assertEquals(3, Device.countStations(Device.list(Device.launchWithStations().get(), 0)));
    }

    @Test
    public void undecryptableDataLeavesTheListEmptyWithoutCrashing() throws Exception {
        Device.server(folder.getRoot(), 1, 0);
        // Puts a data file at the path read under the server root, holding plain text instead of
        // encrypted data, so decryption fails.
        File data = new File(folder.getRoot(), "radiodata/org.radioapp.demo.station/data.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "not DES".getBytes(StandardCharsets.UTF_8));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading is over once the progress bar is gone, even though it failed; checking the list
        // earlier would pass trivially.
        Device.waitUntil(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // On failure the title keeps the app name instead of an All count, and the top list holds
        // no stations.
        assertEquals(main.getString(R.string.str_radio_name), main.getTitle());
        assertEquals(0, Device.countStations(Device.list(main, 0)));
    }

    @Test
    public void closedScreenIgnoresConfigThatArrivesLater() throws Exception {
        // Closed before it is shown, while the answer is still on its way.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume();
        // Pauses, stops and destroys right after resume and before any idling, so an answer posted
        // during start-up is handled only after the activity is gone.
        controller.pause().stop().destroy();
        // Runs everything posted to the main looper, including that late answer.
        shadowOf(Looper.getMainLooper()).idle();

        // Neither the static field nor the stored preference may be set once the activity is
        // destroyed.
        assertNull(MainActivity.dataFireBase);
        assertNull(PreferenceHelper.getDataFireBase(controller.get()));
    }

    @Test
    public void appSignedFileHelpersReadBackWhatTheyWrote() throws Exception {
        // Puts a fixed signature on the app's own package info; the helpers below run with it in
        // place.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[]{new Signature("0a1b2c3d")};
        // The expected text is the raw resource encryptdata3, read whole and decoded as UTF-8.
        byte[] raw = context.getResources().openRawResource(R.raw.encryptdata3).readAllBytes();

        // encrypt takes only the context, so decrypt must find what it wrote from the context
        // alone; only the text read back is checked against the raw resource.
        SecurityUtil.encrypt(context);

        assertEquals(new String(raw, StandardCharsets.UTF_8), SecurityUtil.decrypt(context));
    }

    @Test
    public void topTabListsEveryStationWithBannersEverySixteenRows() throws Exception {
        Device.server(folder.getRoot(), 1, 20);
        MainActivity main = Device.launchWithStations().get();
        RecyclerView list = Device.list(main, 0);

        RecyclerView.Adapter adapter = list.getAdapter();
        // Twenty stations plus banner rows at positions 0 and 16 give 22 rows; view type 1 marks a
        // banner and 0 a station.
        assertEquals(22, adapter.getItemCount());
        for (int row = 0; row < adapter.getItemCount(); row++) {
            assertEquals("row " + row, row % 16 == 0 ? 1 : 0, adapter.getItemViewType(row));
        }
        // Row 1 holds the first station because the banner sits at row 0.
        assertEquals("Station 1", rowText(list, 1));
        // The row after the second banner plays the seventeenth station, not its neighbour.
        list.scrollToPosition(18);
        // Row 18 was scrolled into view and the layout run; rows off screen have no view holder,
        // and rowText would then fail on null.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows 1 to 15 hold stations 1 to 15 and rows 17 to 21 hold stations 16 to 20, so row 18
        // shows station 17.
        assertEquals("Station 17", rowText(list, 18));
        // Tapping row 18 must play station 17's URL; skipping no banner would give station 19, and
        // skipping only the first banner would give station 18.
        Device.openPlayer(main, 0, 18);
        assertEquals(DataSource.toDataSource("http://localhost/17"), Device.lastDataSource);
    }

    @Test
    public void pickingCategoryFiltersTopTabAndAllShowsEverything() throws Exception {
        MainActivity main = Device.launchWithStations().get();

        // Picks Music from the popup; the title changes at once, while the filtered list is
        // awaited.
        clickCategory(main, "Music");
        assertEquals("Music", main.getTitle());
        Device.waitUntil(() -> Device.countStations(Device.list(main, 0)) == 3);
        // Row 1, because row 0 is the banner; Jazz Lounge is the first Music station in the
        // sample.
        assertEquals("Jazz Lounge", rowText(Device.list(main, 0), 1));

        clickCategory(main, "All (6 channel)");
        Device.waitUntil(() -> Device.countStations(Device.list(main, 0)) == 6);
    }

    @Test
    public void searchLeavesMatchesPlaysTheTappedMatchAndClosingRestores() throws Exception {
        MainActivity main = Device.launchWithStations().get();
        Toolbar toolbar = main.findViewById(R.id.toolBar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        // Expanding the search item shows the search view so a query can be set.
        search.expandActionView();

        ((SearchView) search.getActionView()).setQuery("or", false);
        // setQuery with false filters without submitting; idling applies the filter to the top
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = Device.list(main, 0);
        // Two matches and no banner row, so World Report sits at row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("World Report", rowText(list, 0));
        assertEquals("Morning Talk", rowText(list, 1));

        // Taps the second match; the URL played must be Morning Talk's, so the tap is resolved
        // against the filtered list, not the full one.
        Device.openPlayer(main, 0, 1);
        assertEquals(DataSource.toDataSource("http://localhost:8000/talk.mp3"), Device.lastDataSource);

        // Collapsing the search view drops the filter and all six stations come back.
        search.collapseActionView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, Device.countStations(list));
    }

    /**
     * Reads one row's station name; a row that is not laid out has no view holder, and a banner
     * row has no itemTextView, so callers must pass station rows in view.
     */
    private static String rowText(RecyclerView list, int row) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.itemTextView)).getText().toString();
    }

    /**
     * Opens the category popup through the toolbar's action_settings item and returns the ListView
     * inside it; assertTrue fails if nothing handled the item.
     */
    private static ListView openCategories(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolBar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /**
     * Finds the entry by its shown title; a title not in the list gives index -1, and the getView
     * call then fails.
     */
    private static void clickCategory(MainActivity main, String title) {
        ListView list = openCategories(main);
        int position = titles(list).indexOf(title);
        // performItemClick needs a row view, so one is made through the adapter with no view to
        // reuse.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /**
     * Depth-first search of the popup's view tree for the first ListView; returns null if there is
     * none, which makes the callers fail.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
