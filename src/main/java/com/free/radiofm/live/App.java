/*
 * Creates one PlaylistManager when the process starts and hands it out statically, so the player,
 * services and tests share one playlist.
 */
package com.free.radiofm.live;

import android.app.Application;

import com.free.radiofm.live.manager.PlaylistManager;

public class App extends Application {

    private static PlaylistManager playlistManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager();
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }
}
