/*
 * Shows a column of strings as a scrolling wheel whose middle row is the selection. setItems pads
 * the list with offset blank rows at each end so the first and last items can reach the middle,
 * and onMeasure sizes the view to exactly 2 × offset + 1 rows. Scrolling updates selectedIndex
 * from the scroll position and reports each change to the listener; lifting the finger posts a
 * task that waits for the scroll to stop and then snaps to the selected row. setOffset must come
 * before setItems, because the padding is built from the offset at that moment.
 */
package com.free.radiofm.live.helpers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the selected item sits in the middle, with offset rows shown above and below
 * it; the wheel snaps to an item when the user lets go.
 */
public class WheelView extends ScrollView {

    /**
     * Called with the new index and its string each time scrolling moves the selection to another
     * item.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    /**
     * 40 dp in pixels; every row and every scroll step is a multiple of it.
     */
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    /**
     * Blank rows above and below the list, and rows visible on each side of the selection.
     */
    private int offset = 1;
    /**
     * Index into items, not into the child views, which are shifted by offset.
     */
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    /**
     * A fling keeps scrolling after the finger lifts, so the task checks every 50 ms and only
     * snaps once two readings match. At the snap it resets lastScrollY, so the next run starts
     * fresh.
     */
    private final Runnable snapTask = new Runnable() {
        private int lastScrollY = -1;

        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                lastScrollY = -1;
                smoothScrollTo(0, selectedIndex * itemHeight);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes to the caller's list don't reach the wheel.
        items = new ArrayList<>(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createItemView(""));
        }
        for (String item : items) {
            views.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createItemView(""));
        }
        refreshItemViews();
    }

    public void setSeletion(int position) {
        selectedIndex = position;
        refreshItemViews();
        // Row n sits in the middle at scrollY n × itemHeight, because the offset blank rows above
        // fill the space over it.
        scrollTo(0, position * itemHeight);
    }

    public String getSeletedItem() {
        // With no items the get throws, since selectedIndex starts at 0.
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced: with offset 1 the view is exactly three rows tall, whatever the
        // layout asks for.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before the first layout a scroll can't reach the selected row; keep it in the middle.
        scrollTo(0, selectedIndex * itemHeight);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest row and clamps it to the list. With 40 px rows, scrollY 70 gives
        // round(1.75) = 2. With an empty list the clamp gives 0, and the check below sends
        // nothing.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
        if (index != selectedIndex && !items.isEmpty()) {
            selectedIndex = index;
            refreshItemViews();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Removing the callback first keeps only one snap check running when taps follow each
            // other.
            removeCallbacks(snapTask);
            post(snapTask);
        }
        return super.onTouchEvent(ev);
    }

    private TextView createItemView(String item) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(item);
        return textView;
    }

    /**
     * Child i shows item i − offset, so the selected child is at selectedIndex + offset. It turns
     * black and every other child light grey.
     */
    private void refreshItemViews() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(
                    i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
        }
    }
}
