/*
 * Holds the views of one station row in a RecyclerView, looked up once so that binding code can
 * reuse them through the getters. newInstance finds each child by id in the row view and passes
 * them to the constructor. The constructor also registers the holder as the row's click listener.
 * A click is forwarded to the ClickListener given to setClickListener, with the adapter position
 * shifted down by one. setClickListener must be called before the first click.
 */
package com.free.radiofm.live.viewHolder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.radiofm.live.R;

public class RecyclerViewItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView textView;
    private final ImageView list_item_station_icon;
    private final CardView cardview;
    private final ImageButton list_item_more_button;
    private final ImageView ivArrowRight;
    private final TextView itemTextTime;
    /**
     * Package-private and null until setClickListener is called; onClick calls it without a null
     * check.
     */
    ClickListener clickListener;
    private final LinearLayout llArrow;
    private final ImageView ivArrowLike;

    /**
     * Child views arrive from newInstance instead of being looked up here. Registering this holder
     * on itemView sends taps anywhere on the row to onClick.
     */
    public RecyclerViewItemViewHolder(View itemView, TextView itemTextView,TextView itemTextTime, CardView cardview, ImageView list_item_station_icon, ImageView ivArrowRight, ImageView ivArrowLike, ImageButton list_item_more_button, LinearLayout llArrow) {
        super(itemView);


        this.itemTextTime = itemTextTime;
        this.ivArrowLike = ivArrowLike;
        this.llArrow = llArrow;
        itemView.setOnClickListener(this);
        textView = itemTextView;
        this.cardview = cardview;
        this.ivArrowRight=ivArrowRight;
        this.list_item_more_button = list_item_more_button;
        this.list_item_station_icon = list_item_station_icon;
    }

    /**
     * parent is the inflated row itself, not the RecyclerView. An id missing from the layout makes
     * findViewById return null, which is stored as is.
     */
    public static RecyclerViewItemViewHolder newInstance(View parent) {

        TextView itemTextView = parent.findViewById(R.id.itemTextView);
        TextView itemTextTime = parent.findViewById(R.id.itemTextTime);
        CardView cardview = parent.findViewById(R.id.cardview);
        ImageView icon = parent.findViewById(R.id.list_item_station_icon);
        ImageButton more = parent.findViewById(R.id.list_item_more_button);
        ImageView ivArrowRight=  parent.findViewById(R.id.ivArrowRight);
        LinearLayout llArrow=parent.findViewById(R.id.llArrow);
        ImageView ivArrowLike= parent.findViewById(R.id.ivArrowLike);
        return new RecyclerViewItemViewHolder(parent, itemTextView, itemTextTime, cardview, icon, ivArrowRight,ivArrowLike, more,llArrow);
    }

    @Override
    public void onClick(View v) {
        // The listener gets one less than the adapter position; for example, position 3 arrives as
        // 2. If the holder has no adapter position, getAdapterPosition returns
        // RecyclerView.NO_POSITION (-1), and the listener gets -2.
        clickListener.onClick(v, getAdapterPosition() - 1);
    }


    /**
     * Sets only the main label; the time label is reached through getItemTextTime.
     */
    public void setTextView(CharSequence text) {
        textView.setText(text);
    }

    public CardView getCardView() {
        return cardview;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener=clickListener;
    }

    public ImageView getItemStation() {
        return list_item_station_icon;
    }

    public ImageView getItemArrow() {
        return ivArrowRight;
    }

    public ImageButton getItemMoreButton() {
        return list_item_more_button;
    }



    /**
     * Callbacks for row taps; this holder calls only onClick.
     */
    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    public LinearLayout getLlArrow() {
        return llArrow;
    }

    public ImageView getIvArrowLike() {
        return ivArrowLike;
    }

    public TextView getItemTextTime() {
        return itemTextTime;
    }
}
