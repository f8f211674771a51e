// Stand-in for PlaylistCore's data.MediaProgress (PlaylistCore is not served): position and
// duration in milliseconds, and the buffered share of the media.
package com.devbrackets.android.playlistcore.data;

public class MediaProgress {
    private final long position;
    private final int bufferPercent;
    private final long duration;

    public MediaProgress(long position, int bufferPercent, long duration) {
        this.position = position;
        this.bufferPercent = bufferPercent;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public float getBufferPercentFloat() {
        return bufferPercent / 100f;
    }
}
