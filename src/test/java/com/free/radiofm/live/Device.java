package com.free.radiofm.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.free.radiofm.live.ui.activity.AudioPlayerActivity;
import com.free.radiofm.live.ui.activity.MainActivity;
import com.free.radiofm.live.util.SecurityUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

/**
 * The device's part for the tests and the start: media info for any stream, fresh app statics, and
 * waiting while the main looper and the background work run.
 */
public final class Device {

    /** The stream that the media player was last given. */
    public static DataSource lastDataSource;

    private Device() {
    }

    public static void reset() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        MainActivity.dataFireBase = null;
        MainActivity.COUNTER_CLICK = 1;
        System.clearProperty("radio.server.dir");
        lastDataSource = null;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            lastDataSource = dataSource;
            // A three-hour stream, so that nothing ends while a test runs.
            return new ShadowMediaPlayer.MediaInfo(3 * 60 * 60 * 1000, 0);
        });
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Launches MainActivity as a launcher would and waits until the top tab lists stations. */
    public static ActivityController<MainActivity> launchWithStations() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitUntil(() -> countStations(list(activity, 0)) > 0);
        return controller;
    }

    public static Fragment tab(MainActivity activity, int index) {
        String tag = "android:switcher:" + R.id.viewPager + ":" + index;
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static RecyclerView list(MainActivity activity, int tabIndex) {
        return tab(activity, tabIndex).getView().findViewById(R.id.recyclerView);
    }

    public static int countStations(RecyclerView list) {
        int count = 0;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                count++;
            }
        }
        return count;
    }


    /** Taps a row of a tab's list and opens the player that it asks for, waiting until it plays. */
    public static ActivityController<AudioPlayerActivity> openPlayer(MainActivity main, int tabIndex, int row)
            throws Exception {
        list(main, tabIndex).findViewHolderForAdapterPosition(row).itemView.performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<AudioPlayerActivity> player =
                Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        waitUntil(() -> App.getPlaylistManager().getCurrentPlaybackState() == PlaybackState.PLAYING);
        return player;
    }

    /** Leaves the player with back and hands its result to MainActivity. */
    public static void back(MainActivity main, ActivityController<AudioPlayerActivity> player) {
        AudioPlayerActivity activity = player.get();
        activity.onBackPressed();
        shadowOf(main).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    /**
     * Points the database and storage stand-ins at a server folder holding this config version and,
     * when stations is above 0, a data file of that many stations in categories Even and Odd.
     */
    public static void server(File dir, int version, int stations) throws Exception {
        Files.write(new File(dir, "database.json").toPath(), ("{\"org_radioapp_demo_station\": {\"version\": "
                + version + ", \"facebook\": {}, \"admob\": {}}}").getBytes(StandardCharsets.UTF_8));
        if (stations > 0) {
            StringBuilder json = new StringBuilder("{\"radios\": [");
            for (int i = 1; i <= stations; i++) {
                json.append(i > 1 ? "," : "").append("{\"CATEGORIE1\": \"").append(i % 2 == 0 ? "Even" : "Odd")
                        .append("\", \"NOM\": \"Station ").append(i)
                        .append("\", \"URL\": \"http://localhost/").append(i).append("\"}");
            }
            byte[] data = SecurityUtil.encryptOrDecrypt(Cipher.ENCRYPT_MODE, "abcdefg1234MN+OPqrstuvw789",
                    json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            File file = new File(dir, "radiodata/org.radioapp.demo.station/data.txt");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        }
        System.setProperty("radio.server.dir", dir.getPath());
    }
}
