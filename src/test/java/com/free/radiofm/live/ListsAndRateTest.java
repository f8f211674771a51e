/*
 * Runs the app in Robolectric: it launches MainActivity against the test server, taps list rows,
 * opens the player, and checks the favourites tab, the interstitial counter and the rate prompt.
 * Device.reset runs before each test so static state from one test can't leak into the next. Most
 * tests first wait for the top tab to list stations, so the database is filled before any rows are
 * tapped.
 */
package com.free.radiofm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.PopupMenu;

import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.rate.PreferenceHelper;
import com.free.radiofm.live.ui.activity.AudioPlayerActivity;
import com.free.radiofm.live.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListsAndRateTest {

    @Before
    public void setUp() throws Exception {
        // Clears the EventBus default instance, MainActivity's statics, the server folder property
        // and the recorded media source.
        Device.reset();
    }

    @Test
    public void deleteInFavouritesTabClearsFlagAndDropsRow() throws Exception {
        MainActivity main = Device.launchWithStations().get();
        // Plays the station at position 3 of the top tab, so it can be marked as a favourite from
        // the player.
        ActivityController<AudioPlayerActivity> player = Device.openPlayer(main, 0, 3);
        player.get().findViewById(R.id.audio_favourite_button).performClick();
        // Gives the player's delayed work 600 ms of looper time before leaving it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Device.back(main, player);
        Device.waitUntil(() -> Device.countStations(Device.list(main, 1)) == 1);

        // The one station row sits at position 1, after the row at 0.
        Device.list(main, 1).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.list_item_more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the delete item as if the user had chosen it from the menu.
        assertTrue(popup.getMenu().performIdentifierAction(R.id.menu_delete, 0));
        Device.waitUntil(() -> Device.countStations(Device.list(main, 1)) == 0);
        // The flag must be gone from the database as well as from the list.
        assertTrue(new DatabaseHandler(main).getChannelFavourite().isEmpty());
    }

    @Test
    public void eighthTapShowsInterstitialThenOpensPlayerAndCountRestarts() throws Exception {
        MainActivity main = Device.launchWithStations().get();
        // Seven taps take the counter from 1 to 8. Each opened player is taken from the queue, so
        // the next wait sees a new one.
        for (int tap = 1; tap < 8; tap++) {
            Device.list(main, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
            Device.waitUntil(() -> shadowOf(main).getNextStartedActivityForResult() != null);
        }
        assertEquals(8, MainActivity.COUNTER_CLICK);

        Device.list(main, 0).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The eighth tap resets the counter at once, before the player starts.
        assertEquals(1, MainActivity.COUNTER_CLICK);
        Device.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Position 2 sends index 1, so the index counts stations only and skips the row before
        // them.
        assertEquals(1, intent.getIntExtra("EXTRA_INDEX", -1));
    }

    @Test
    public void withoutAdConfigTabsListStationsAndTapsOpenTheTappedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A first launch fills the database from the test server.
        Device.launchWithStations();
        DatabaseHandler database = new DatabaseHandler(context);
        // Marks station id 2 as a favourite and gives it a played time, so it shows on all three
        // tabs.
        database.updateFavourite("1", "2");
        database.updateRecentlyTime(1000, "2");
        // No cached config, and a server that doesn't answer.
        PreferenceHelper.setDataFireBase(context, null);
        MainActivity.dataFireBase = null;
        // The folder doesn't exist, so no config can load and no banners are added.
        System.setProperty("radio.server.dir", new File("target", "no-server").getPath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = Device.list(main, tab);
            Device.waitUntil(() -> Device.countStations(list) > 0);
            assertEquals(0, list.getAdapter().getItemViewType(0));
            // On the top tab position 1 is the second station, id 2; on the other two tabs it is
            // the only row, at 0.
            list.findViewHolderForAdapterPosition(tab == 0 ? 1 : 0).itemView.performClick();
            Device.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            StationModel station = intent.<StationModel>getParcelableArrayListExtra("EXTRA_DATA")
                    .get(intent.getIntExtra("EXTRA_INDEX", -1));
            assertEquals(2, station.getId_channel());
        }
    }

    @Test
    public void ratePromptWaitsTwoDaysAndLaterPutsItOff() {
        // The first launch records the install time as now, so the two-day wait isn't over yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // Moves the install back two days, which meets the wait on the next launch.
        installedDaysAgo(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        // "Later" stores the remind time, so a launch within a day brings no new dialog and the
        // latest dialog is still this one.
        dialog.findViewById(R.id.rate_late).performClick();
        assertFalse(dialog.isShowing());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateButtonOpensStoreAndEndsPrompts() {
        installedDaysAgo(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Rating opens the store page and ends the prompts, so the next launch shows none.
        dialog.findViewById(R.id.rate_oke).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.student.hansico.maroc", intent.getDataString());
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateButtonWithNoStoreAppClosesThePrompt() {
        installedDaysAgo(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With checks on, starting an activity that nothing can handle throws; the prompt must
        // close anyway.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.rate_oke).performClick();

        assertFalse(dialog.isShowing());
    }

    /**
     * Writes the key PreferenceHelper reads. The extra second keeps the age clearly over the days,
     * and commit writes at once, before the next launch reads it.
     */
    private static void installedDaysAgo(int days) {
        RuntimeEnvironment.getApplication().getSharedPreferences("radio_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days) - 1000)
                .commit();
    }
}
