/*
 * Builds and shows a non-cancelable rating dialog from a view the caller supplies. That view must
 * contain buttons with the ids rate_late and rate_oke. The OK button opens the app's store listing
 * and records that the dialog should no longer be shown. The later button, when enabled, records a
 * remind interval instead. Each button notifies the optional listener and then dismisses the
 * dialog, and create returns the dialog already showing.
 */
package com.free.radiofm.live.rate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.free.radiofm.live.R;

@SuppressLint("NewApi")
final class DialogManager {

    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    private DialogManager() {
    }

    static Dialog create(final Context context, boolean showLaterButton, boolean isDefault,
                         final OnClickButtonListener listener, final View rateDialogView) {
        final Dialog dialog = new Dialog(context);
        // isDefault chooses between a platform title bar showing rate_dialog_title and no title at
        // all.
        if (!isDefault) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(R.string.rate_dialog_title);
        }

        if (rateDialogView != null) {
            dialog.setContentView(rateDialogView);
        }
        // The window background is made transparent so the supplied layout draws its own shape and
        // colours.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog closes only through its buttons, not with the back key or a tap outside.
        dialog.setCancelable(false);

        // late button
        Button lateButton = rateDialogView.findViewById(R.id.rate_late);
        // rate oke button
        Button okButton = rateDialogView.findViewById(R.id.rate_oke);

        // When showLaterButton is false no listener is attached, so taps on that button do nothing
        // here.
        if (showLaterButton) {
            // rate later
            lateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Order: save the remind interval, then notify the listener, then dismiss.
                    PreferenceHelper.setRemindInterval(context);
                    if (listener != null) {
                        listener.onClickButton(v);
                    }
                    dialog.dismiss();
                }
            });
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String packageName = context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, UriHelper.getGooglePlay(packageName));
                // The intent is pinned to the store app only when that app is installed; otherwise
                // any app that handles market links may open it.
                if (UriHelper.isPackageExists(context, GOOGLE_PLAY_PACKAGE_NAME)) {
                    intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
                }

                // If nothing handles the link, the exception is only logged and the flow goes on,
                // so the preference is still written and the dialog still closes.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens market links.
                    e.printStackTrace();
                }
                // The dialog is marked as no longer to be shown even when the store could not be
                // opened.
                PreferenceHelper.setAgreeShowDialog(context, false);

                if (listener != null) {
                    listener.onClickButton(v);
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }
}
