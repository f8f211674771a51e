/*
 * Opens the main screen with the sample stations, prints the title, the tab names and the rows in
 * view, then draws the whole window into a PNG. GraphicsMode NATIVE makes drawing produce real
 * pixels, and the qualifiers fix a 360 by 640 dp screen, so the capture has a size.
 */
package com.free.radiofm.live;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.free.radiofm.live.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as a launcher would, on the sample server data in stubs/, prints
 * what the first screen shows and writes it to target/start-screen.png. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.reset();
        MainActivity activity = Device.launchWithStations().get();

        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        System.out.println("Title: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView list = Device.list(activity, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.itemTextView);
            // Banner rows have no itemTextView, so a null lookup labels the row as a banner; only
            // rows laid out on screen are counted.
            System.out.println("Row " + i + ": " + (name == null ? "[banner ad]" : name.getText()));
        }

        // Lets the icons that Glide loads in the background arrive.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms real sleep, about one second in all, each followed by idling
            // the main looper to deliver finished loads.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; writing fails if target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
