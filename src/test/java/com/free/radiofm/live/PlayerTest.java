/*
 * Robolectric tests of the player screen, reached by tapping rows of the main screen's tabs. They
 * cover play, pause, next and previous against the state of App.getPlaylistManager(), the
 * favourite button and the favourites tab, and the recently played tab and the player's own
 * recently list. They also cover the sleep timer dialog, its service and its broadcast receiver.
 * setUp resets the device and launches the main screen with the six sample stations before each
 * test, so every player opens from those lists. Robolectric does not run started services by
 * itself, so the timer tests build SleepTimerService from the intent the player sent and move fake
 * time with idleFor to drive the countdown.
 */
package com.free.radiofm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.helpers.WheelView;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.service.SleepTimerService;
import com.free.radiofm.live.ui.activity.AudioPlayerActivity;
import com.free.radiofm.live.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Set fresh in setUp before each test; players are opened from its tab lists.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        main = Device.launchWithStations().get();
    }

    @Test
    public void tapOnStationPlaysItAndControlsWork() throws Exception {
        // Row 3 of the top tab, below the banner at row 0, is Jazz Lounge.
        AudioPlayerActivity player = Device.openPlayer(main, 0, 3).get();

        assertEquals(player.getString(R.string.str_audio_top_header),
                ((Toolbar) player.findViewById(R.id.toolBar)).getTitle());
        assertEquals("Jazz Lounge", name(player));
        // Device.lastDataSource is compared with the stream URL the player should have handed to
        // playback.
        assertEquals(DataSource.toDataSource("http://localhost:8000/jazz.mp3"), Device.lastDataSource);
        // While playing, the button shows the pause icon; assertImage compares the resource the
        // drawable was made from.
        assertImage(R.drawable.playlistcore_ic_pause_black, player, R.id.audio_player_play_pause);

        player.findViewById(R.id.audio_player_play_pause).performClick();
        // Pausing must change the icon and the state at once, with no idling.
        assertImage(R.drawable.playlistcore_ic_play_arrow_black, player, R.id.audio_player_play_pause);
        assertEquals(PlaybackState.PAUSED, App.getPlaylistManager().getCurrentPlaybackState());

        player.findViewById(R.id.audio_player_next).performClick();
        // Next prepares the following station before it plays, so the test waits for PLAYING
        // before reading the name.
        Device.waitUntil(() -> App.getPlaylistManager().getCurrentPlaybackState() == PlaybackState.PLAYING);
        // The player steps through the list it was opened with, where Rock Classics follows Jazz
        // Lounge.
        assertEquals("Rock Classics", name(player));
        player.findViewById(R.id.audio_player_previous).performClick();
        Device.waitUntil(() -> App.getPlaylistManager().getCurrentPlaybackState() == PlaybackState.PLAYING);
        assertEquals("Jazz Lounge", name(player));

        // Jazz Lounge, Rock Classics and then Jazz Lounge again were played; Jazz Lounge must come
        // first, so a station played again moves back to the front.
        List<Object> recently = new DatabaseHandler(main).getChannelRecently();
        assertEquals("Jazz Lounge", ((StationModel) recently.get(0)).getTitle());
    }

    @Test
    public void heartTogglesFavouriteAndFavouritesTabFollows() throws Exception {
        ActivityController<AudioPlayerActivity> player = Device.openPlayer(main, 0, 1);
        // Marks City News, row 1 of the top tab, as a favourite.
        toggleFavourite(player.get());
        assertImage(R.mipmap.ic_favourite_button, player.get(), R.id.audio_favourite_button);
        assertEquals(1, new DatabaseHandler(main).getChannelFavourite().size());
        // Closes the player and goes back to the main screen, whose favourites tab refreshes
        // later, hence the wait.
        Device.back(main, player);
        Device.waitUntil(() -> Device.countStations(Device.list(main, 1)) == 1);
        // Row 1 again, because row 0 of this list holds the banner.
        assertEquals("City News", rowText(Device.list(main, 1), 1));

        // Opened this time from the favourites tab; the same button now removes the favourite, and
        // the tab becomes empty.
        player = Device.openPlayer(main, 1, 1);
        assertEquals("City News", name(player.get()));
        toggleFavourite(player.get());
        assertImage(R.mipmap.ic_un_favourite_button, player.get(), R.id.audio_favourite_button);
        Device.back(main, player);
        Device.waitUntil(() -> Device.countStations(Device.list(main, 1)) == 0);
    }

    @Test
    public void stationNoLongerStoredOpensUnfavourited() throws Exception {
        // A station whose id is not stored in the database.
        StationModel gone = new StationModel();
        gone.setId_channel(999);
        gone.setNom("Gone");
        gone.setUrl("http://localhost/gone");
        gone.setUrl_image("");
        // The player reads its playlist and start position from these two extras.
        Intent intent = new Intent(main, AudioPlayerActivity.class).putExtra("EXTRA_INDEX", 0)
                .putParcelableArrayListExtra("EXTRA_DATA", new ArrayList<>(List.of(gone)));

        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();

        // A station unknown to the database opens with the empty heart.
        assertImage(R.mipmap.ic_un_favourite_button, player, R.id.audio_favourite_button);
    }

    @Test
    public void playedStationsLeadRecentlyPlayedAndPlayFromPlayersList() throws Exception {
        // Plays City News and then Jazz Lounge, going back to the main screen after each.
        Device.back(main, Device.openPlayer(main, 0, 1));
        Device.back(main, Device.openPlayer(main, 0, 3));
        Device.waitUntil(() -> Device.countStations(Device.list(main, 2)) == 2);
        // Most recent first, below the banner: Jazz Lounge at row 1, City News at row 2.
        assertEquals("Jazz Lounge", rowText(Device.list(main, 2), 1));
        assertEquals("City News", rowText(Device.list(main, 2), 2));
        // The tab's view made again shows the list again.
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and attaching with commitNow destroys and recreates the tab's view at once;
        // the wait below shows the new view is filled again.
        fragments.beginTransaction().detach(Device.tab(main, 2)).commitNow();
        fragments.beginTransaction().attach(Device.tab(main, 2)).commitNow();
        Device.waitUntil(() -> Device.countStations(Device.list(main, 2)) == 2);

        // Row 5 of the top tab; the player's own recently list needs time to fill.
        AudioPlayerActivity player = Device.openPlayer(main, 0, 5).get();
        RecyclerView recently = player.findViewById(R.id.recyclerRecently);
        Device.waitUntil(() -> recently.getChildCount() >= 2);
        View cityNews = null;
        // Finds City News by name, since this list's order is not asserted; if no row matches,
        // cityNews stays null and the click fails.
        for (int i = 0; i < recently.getChildCount(); i++) {
            TextView rowName = recently.getChildAt(i).findViewById(R.id.tv_name);
            if (rowName.getText().toString().equals("City News")) {
                cityNews = recently.getChildAt(i);
            }
        }
        cityNews.performClick();
        // Tapping the row switches playback to City News and its stream URL.
        Device.waitUntil(() -> "City News".equals(name(player)));
        assertEquals(DataSource.toDataSource("http://localhost:8000/news.mp3"), Device.lastDataSource);
    }

    @Test
    public void sleepTimerCountsDownThenStopsPlaybackAndHidesRow() throws Exception {
        AudioPlayerActivity player = Device.openPlayer(main, 0, 1).get();
        AlertDialog dialog = openTimerDialog(player);
        // Each WheelView holds its rows in its first child.
        ViewGroup hours = (ViewGroup) ((WheelView) dialog.findViewById(R.id.wheel_view_hour)).getChildAt(0);
        WheelView minuteWheel = dialog.findViewById(R.id.wheel_view_minute);
        ViewGroup minutes = (ViewGroup) minuteWheel.getChildAt(0);
        // One blank row above and below the items, for the offset of 1.
        assertEquals(26, hours.getChildCount());
        // Items start at child 1, after the blank row: 24 hours from 00 at 1 to 23 at 24, and 60
        // minutes ending with 59 at 60.
        assertEquals("00", ((TextView) hours.getChildAt(1)).getText());
        assertEquals("23", ((TextView) hours.getChildAt(24)).getText());
        assertEquals(62, minutes.getChildCount());
        assertEquals("59", ((TextView) minutes.getChildAt(60)).getText());

        // Scrolling by one row height selects minute 01; the 59 seconds left after one second show
        // that the hour is 00, so the timer lasts 60 seconds.
        minuteWheel.scrollTo(0, minutes.getChildAt(0).getHeight());
        pressOk(dialog);
        startTimerService(player);

        View row = player.findViewById(R.id.llTimer);
        // The timer row shows as soon as the service has started.
        assertEquals(View.VISIBLE, row.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of fake time later, 59 of the 60 seconds are left.
        assertEquals("00:00:59", ((TextView) player.findViewById(R.id.textViewTime)).getText());
        // A player opened again restores the row from what the timer stored.
        AudioPlayerActivity reopened =
                Robolectric.buildActivity(AudioPlayerActivity.class, player.getIntent()).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.llTimer).getVisibility());
        // The progress ring's maximum is the timer length in seconds, 60.
        assertEquals(60, ((ProgressBar) reopened.findViewById(R.id.progressBarCircle)).getMax());

        // Sixty more seconds run the countdown out: the row is hidden on both players, and
        // playback is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.llTimer).getVisibility());
        assertEquals(PlaybackState.STOPPED, App.getPlaylistManager().getCurrentPlaybackState());
    }

    @Test
    public void zeroTimeStartsNoTimerAndTapOnRowCancelsIt() throws Exception {
        AudioPlayerActivity player = Device.openPlayer(main, 0, 1).get();
        AlertDialog dialog = openTimerDialog(player);
        ((WheelView) dialog.findViewById(R.id.wheel_view_minute)).scrollTo(0, 0);
        // The minute wheel was scrolled to the top, which is 00; confirming a zero time starts no
        // service.
        pressOk(dialog);
        assertNull(shadowOf(player).getNextStartedService());

        // The minute wheel opens on 05.
        pressOk(openTimerDialog(player));
        // Runs the service for the timer just confirmed.
        ServiceController<SleepTimerService> service = startTimerService(player);
        View row = player.findViewById(R.id.llTimer);
        assertEquals(View.VISIBLE, row.getVisibility());

        // Tapping the row cancels the timer: the row hides and a toast confirms it.
        row.performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(player.getString(R.string.toastmessage_timer_cancelled), ShadowToast.getTextOfLatestToast());
        // The cancel sends a second start intent to the service, delivered here with start id 2.
        service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
        // Six minutes of fake time, more than the five set, pass with the row hidden and playback
        // still on, so the cancelled countdown never fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(PlaybackState.PLAYING, App.getPlaylistManager().getCurrentPlaybackState());
    }

    @Test
    public void closedPlayerLeavesNoTimerReceiverBehind() throws Exception {
        ActivityController<AudioPlayerActivity> player = Device.openPlayer(main, 0, 1);
        // Pauses and resumes several times before destroying, so a receiver registered on each
        // resume and never removed would be left behind.
        player.pause().resume().pause().resume().pause().stop().destroy();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // commit writes synchronously, so the flag is set before the broadcast goes out.
        preferences.edit().putBoolean("prefTimerRunning", true).commit();

        // Sends the timer-running broadcast a live receiver would react to; idle delivers it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("org.y20k.transistor.action.TIMER_RUNNING"));
        shadowOf(Looper.getMainLooper()).idle();

        // The flag stays true, which is read as proof that no receiver of the destroyed player
        // handled the broadcast.
        assertTrue(preferences.getBoolean("prefTimerRunning", false));
    }

    private static AlertDialog openTimerDialog(AudioPlayerActivity player) {
        Toolbar toolbar = player.findViewById(R.id.toolBar);
        // Opens the timer dialog through the toolbar's action_timer item; assertTrue fails if
        // nothing handled it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_timer, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog just shown is the latest one Robolectric recorded.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void pressOk(AlertDialog dialog) {
        // Presses OK and idles, so whatever the button posts runs before the caller checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part: runs the service that the player starts. */
    private static ServiceController<SleepTimerService> startTimerService(AudioPlayerActivity player) {
        // Consumes one recorded start intent, which is why a later call returns the next one; null
        // if the player started no service.
        Intent start = shadowOf(player).getNextStartedService();
        // Creates the service and delivers that intent with start id 1.
        return Robolectric.buildService(SleepTimerService.class, start).create().startCommand(0, 1);
    }

    private static void toggleFavourite(AudioPlayerActivity player) {
        player.findViewById(R.id.audio_favourite_button).performClick();
        // Lets 600 ms of fake time pass, so work the click posts with a delay runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String name(AudioPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.audio_player_name_nom)).getText().toString();
    }

    /**
     * As in the main screen tests: a row that is not laid out, or a banner row, makes this fail.
     */
    private static String rowText(RecyclerView list, int row) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.itemTextView)).getText().toString();
    }

    private static void assertImage(int resId, AudioPlayerActivity player, int viewId) {
        ImageView view = player.findViewById(viewId);
        // Compares the resource id the shadow recorded for the drawable, not its pixels.
        assertEquals(resId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
