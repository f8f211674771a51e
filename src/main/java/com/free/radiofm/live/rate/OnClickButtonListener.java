/*
 * Callback receiving the tapped rating-dialog button's view, just before the dialog dismisses.
 */
package com.free.radiofm.live.rate;

import android.view.View;

public interface OnClickButtonListener {
    void onClickButton(View view);
}
