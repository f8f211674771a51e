/*
 * Runs the sleep timer as a started service. The two startAction helpers send a start carrying the
 * duration in milliseconds, or a stop. Each command first cancels any running countdown, so a new
 * start restarts the timer and a stop just ends it. Each second the remaining time goes out as a
 * local broadcast, and at zero the service stops playback through the app's shared
 * PlaylistManager. The default preferences keep a running flag and the duration, so the player can
 * show the timer again.
 */
package com.free.radiofm.live.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.free.radiofm.live.App;

/**
 * Counts the sleep timer down, reports the time left every second and stops playback when it
 * runs out.
 */
public class SleepTimerService extends Service {

    private static final String ACTION_START = "com.free.radiofm.live.action.TIMER_START";
    private static final String ACTION_STOP = "com.free.radiofm.live.action.TIMER_STOP";
    private static final String EXTRA_TIMER_DURATION = "TIMER_DURATION";

    private CountDownTimer sleepTimer;

    public void startActionStart(Context context, long milliseconds) {
        Intent intent = new Intent(context, SleepTimerService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_TIMER_DURATION, milliseconds);
        context.startService(intent);
    }

    public void startActionStop(Context context) {
        Intent intent = new Intent(context, SleepTimerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling before looking at the action is what lets a stop, or a second start, end the
        // old countdown.
        cancelTimer();
        // A null intent or any other action only ends the service.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            // A missing extra gives 0, which makes the countdown finish at once and stop playback.
            long duration = intent.getLongExtra(EXTRA_TIMER_DURATION, 0L);
            // The player restores its timer row from these two values when it is opened again.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("prefTimerRunning", true)
                    .putLong("prefTimerMilisecond", duration)
                    .apply();
            // Ticks every 1000 ms with the time left, so listeners see the count fall by about a
            // second each time.
            sleepTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendTimerRemaining(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Cleared before stopSelf, so the cancelTimer in onDestroy finds nothing left
                    // to cancel.
                    sleepTimer = null;
                    sendTimerRemaining(0L);
                    App.getPlaylistManager().invokeStop();
                    stopSelf();
                }
            }.start();
        } else {
            stopSelf();
        }
        // If the process is killed, the service isn't started again, and the countdown is lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        // Clears the running flag even when no timer ran, so a stop or destroy always leaves it
        // false.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("prefTimerRunning", false).apply();
    }

    private void sendTimerRemaining(long remaining) {
        // A local broadcast stays inside this app's process; the remaining time is in milliseconds
        // and 0 at the end.
        Intent intent = new Intent("org.y20k.transistor.action.TIMER_RUNNING");
        intent.putExtra("TIMER_REMAINING", remaining);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
