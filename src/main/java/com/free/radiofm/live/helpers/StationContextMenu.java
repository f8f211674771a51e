/*
 * Shows a popup menu anchored to a given view and turns the delete choice into a local broadcast
 * that carries the station. initialize must be called before show, since show builds the popup
 * from the stored activity and view.
 */
package com.free.radiofm.live.helpers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.free.radiofm.live.R;
import com.free.radiofm.live.models.StationModel;

public class StationContextMenu extends DialogFragment implements TransistorKeys {

    private View view;
    private Activity activity;
    private StationModel stationModel;

    public void initialize(View v, Activity activity, StationModel stationModel) {

        this.view = v;
        this.activity = activity;
        this.stationModel = stationModel;

    }

    public void show() {

        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.menu_main_list_item);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        Intent intent = new Intent();
                        // Only receivers registered through LocalBroadcastManager for this exact
                        // action string get the request.
                        intent.setAction("com.radio.zonfm.action.DELETE_ITEM_REQUESTED");
                        intent.putExtra("STATION", stationModel);
                        LocalBroadcastManager.getInstance(activity.getApplication()).sendBroadcast(intent);
                        break;
                    // Returning false leaves any other item unhandled by this listener.
                    default:
                        return false;
                }
                // Returning true marks the delete click as consumed.
                return true;
            }
        });

        popup.show();

    }
}
