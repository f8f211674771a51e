/*
 * Decides when to show the rate dialog. with builds the shared instance and its setters fill it
 * in; monitor stores the first launch time. showRateDialogIfMeetsConditions then reads that
 * instance statically, so with must run before it. The stored dates come from PreferenceHelper,
 * and DialogManager builds the dialog.
 */
package com.free.radiofm.live.rate;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Shows the rate prompt once enough days have passed since the install and since the last
 * "later", until the user has gone to rate.
 */
public final class AppRate {

    private static final int REMIND_INTERVAL_DAYS = 1;

    /**
     * with replaces this on every call, so the last configuration wins.
     */
    private static AppRate singleton;

    private final Context context;
    private int installDays;
    private boolean showNeutralButton;
    private boolean isDebug;
    private boolean showTitle;
    private View view;
    private OnClickButtonListener listener;

    private AppRate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppRate with(Context context) {
        singleton = new AppRate(context);
        return singleton;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setShowNeutralButton(boolean showNeutralButton) {
        this.showNeutralButton = showNeutralButton;
        return this;
    }

    public AppRate setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public AppRate setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public AppRate setView(View view) {
        this.view = view;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The first launch records the install date.
     */
    public void monitor() {
        // A stored 0 means no date yet, so only the first launch is recorded and later calls keep
        // it.
        if (PreferenceHelper.getInstallDate(context) == 0) {
            PreferenceHelper.setInstallDate(context);
        }
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        // Debug mode shows the dialog on every call and skips the day checks.
        boolean isMeetsConditions = singleton.isDebug || singleton.shouldShowRateDialog();
        if (isMeetsConditions) {
            DialogManager.create(activity, singleton.showNeutralButton, singleton.showTitle,
                    singleton.listener, singleton.view);
        }
        return isMeetsConditions;
    }

    private boolean shouldShowRateDialog() {
        // All three must hold. For example, with installDays 2, an install three days back and no
        // "later" stored, the remind time is 0 and so is long past.
        return PreferenceHelper.getIsAgreeShowDialog(context)
                && isOverDays(PreferenceHelper.getInstallDate(context), installDays)
                && isOverDays(PreferenceHelper.getRemindInterval(context), REMIND_INTERVAL_DAYS);
    }

    private static boolean isOverDays(long date, int days) {
        // Elapsed milliseconds against whole days: 1 day is 86,400,000 ms.
        return System.currentTimeMillis() - date >= TimeUnit.DAYS.toMillis(days);
    }
}
