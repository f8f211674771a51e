// Stand-in for PlaylistCore's manager.ListPlaylistManager (PlaylistCore is not served): a small
// replacement that keeps the playlist and its current position, plays the current item's media URL
// through android.media.MediaPlayer and tells its listeners on the main thread.
package com.devbrackets.android.playlistcore.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PlaylistCore's ListPlaylistManager, which is built with the application and a media
 * service class and hands play, pause, seek and skip to that service and its media players, this
 * stub has no service. It drives a single android.media.MediaPlayer itself and posts progress
 * updates from a main-thread Handler.
 */
public abstract class ListPlaylistManager<I extends PlaylistItem> {
    private static final long PROGRESS_INTERVAL = 1000;

    private final List<PlaylistListener<I>> playlistListeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<I> items = new ArrayList<>();
    private int currentPosition;
    private long id;
    private MediaPlayer mediaPlayer;
    private PlaybackState playbackState = PlaybackState.STOPPED;
    private PlaylistItemChange<I> currentItemChange;
    private MediaProgress currentProgress;
    private int bufferPercent;
    private boolean seeking;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || playbackState != PlaybackState.PLAYING) {
                return;
            }
            if (!seeking) {
                currentProgress = new MediaProgress(mediaPlayer.getCurrentPosition(), bufferPercent,
                        Math.max(mediaPlayer.getDuration(), 0));
                for (ProgressListener listener : new ArrayList<>(progressListeners)) {
                    listener.onProgressUpdated(currentProgress);
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void setParameters(List<I> items, int startIndex) {
        this.items = items;
        currentPosition = startIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public PlaylistItemChange<I> getCurrentItemChange() {
        return currentItemChange;
    }

    public PlaybackState getCurrentPlaybackState() {
        return playbackState;
    }

    public MediaProgress getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Plays the item at the current position from seekPosition (ms), or leaves it paused there.
     */
    public void play(final long seekPosition, final boolean startPaused) {
        release();
        if (currentPosition < 0 || currentPosition >= items.size()) {
            return;
        }
        final I item = items.get(currentPosition);
        final boolean hasNext = currentPosition < items.size() - 1;
        currentItemChange = new PlaylistItemChange<>(item, currentPosition > 0, hasNext);
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaylistItemChanged(item, hasNext, currentPosition > 0);
        }
        setPlaybackState(PlaybackState.PREPARING);

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        bufferPercent = 0;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (seekPosition > 0) {
                    mp.seekTo((int) seekPosition);
                }
                if (startPaused) {
                    setPlaybackState(PlaybackState.PAUSED);
                } else {
                    mp.start();
                    setPlaybackState(PlaybackState.PLAYING);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (hasNext) {
                    invokeNext();
                } else {
                    invokeStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                setPlaybackState(PlaybackState.ERROR);
                return true;
            }
        });
        try {
            player.setDataSource(item.getMediaUrl());
            player.prepareAsync();
        } catch (IOException e) {
            release();
            setPlaybackState(PlaybackState.ERROR);
        }
    }

    public void invokePausePlay() {
        if (playbackState == PlaybackState.PLAYING) {
            mediaPlayer.pause();
            setPlaybackState(PlaybackState.PAUSED);
        } else if (playbackState == PlaybackState.PAUSED) {
            mediaPlayer.start();
            setPlaybackState(PlaybackState.PLAYING);
        } else if (mediaPlayer == null) {
            play(0, false);
        }
    }

    public void invokeNext() {
        if (currentPosition < items.size() - 1) {
            currentPosition++;
            play(0, false);
        }
    }

    public void invokePrevious() {
        if (currentPosition > 0) {
            currentPosition--;
            play(0, false);
        }
    }

    public void invokeSeekStarted() {
        seeking = true;
    }

    public void invokeSeekEnded(long seekPosition) {
        seeking = false;
        if (playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.PAUSED) {
            mediaPlayer.seekTo((int) seekPosition);
        }
    }

    public void invokeStop() {
        release();
        setPlaybackState(PlaybackState.STOPPED);
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        playlistListeners.remove(listener);
    }

    public void registerProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void unRegisterProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
        for (PlaylistListener<I> listener : new ArrayList<>(playlistListeners)) {
            listener.onPlaybackStateChanged(state);
        }
        if (state == PlaybackState.PLAYING) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
