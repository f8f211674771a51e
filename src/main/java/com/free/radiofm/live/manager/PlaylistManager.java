package com.free.radiofm.live.manager;

import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;
import com.free.radiofm.live.models.StationModel;

/**
 * The app's one playlist of stations, shared by every player screen through App.
 */
public class PlaylistManager extends ListPlaylistManager<StationModel> {
}
