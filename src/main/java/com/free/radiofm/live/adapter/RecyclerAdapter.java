/*
 * Turns one mixed list into RecyclerView rows: StationModel entries become station rows and every
 * other entry is treated as a banner View hosted in a bare FrameLayout. The view type is chosen
 * from each entry's class, and binding follows that choice. Station rows show the title, the icon,
 * a favourite marker, the played time on the recently played tab only, and a more button that
 * opens StationContextMenu. The fragments own the list; setStations and setFilter swap it and
 * redraw, and loadNativeAds asks every banner in it for an ad.
 */
package com.free.radiofm.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.free.radiofm.live.R;
import com.free.radiofm.live.helpers.StationContextMenu;
import com.free.radiofm.live.helpers.TransistorKeys;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.viewHolder.RecyclerViewItemViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Rows of the three tabs: stations, and the banner AdViews that the fragments mix into the list.
 * typeFragment is the tab's number as in NAME_FRAGMENT: 60 top, 61 favourites, 62 recently played.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TransistorKeys {

    /**
     * The tests count rows of type 0 as stations, so these two values are relied on outside this
     * class.
     */
    private static final int VIEW_TYPE_STATION = 0;
    private static final int VIEW_TYPE_BANNER = 1;

    private List<Object> stations;
    private final RecyclerViewItemViewHolder.ClickListener clickListener;
    private final Context mContext;
    private final int typeFragment;

    /**
     * Keeps the caller's list itself, so entries the caller adds show up after the next notify.
     */
    public RecyclerAdapter(List<Object> stations, RecyclerViewItemViewHolder.ClickListener clickListener,
                           Context context, int typeFragment) {
        this.stations = stations;
        this.clickListener = clickListener;
        this.mContext = context;
        this.typeFragment = typeFragment;
    }

    /**
     * FragmentTop passes a 1 beside the tab's number; no row reads it.
     */
    public RecyclerAdapter(List<Object> stations, RecyclerViewItemViewHolder.ClickListener clickListener,
                           Context context, int typeFragment, int typeList) {
        // The extra argument is dropped; both constructors build the same adapter.
        this(stations, clickListener, context, typeFragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that isn't a StationModel counts as a banner, and onBindViewHolder casts it to
        // View, so the list may only hold these two kinds.
        return stations.get(position) instanceof StationModel ? VIEW_TYPE_STATION : VIEW_TYPE_BANNER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            // The AdView isn't the row itself; an empty container is recycled, and the ad for the
            // bound position is placed into it.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_station, parent, false);
        RecyclerViewItemViewHolder holder = RecyclerViewItemViewHolder.newInstance(itemView);
        holder.setClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof RecyclerViewItemViewHolder)) {
            ViewGroup container = (ViewGroup) viewHolder.itemView;
            View adView = (View) stations.get(position);
            // A recycled container may still hold another position's ad; clearing it first keeps
            // one ad per row.
            container.removeAllViews();
            // A View can have only one parent, and addView throws if it already has one, so the ad
            // is taken out of whichever container showed it before.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            return;
        }
        RecyclerViewItemViewHolder holder = (RecyclerViewItemViewHolder) viewHolder;
        final StationModel station = (StationModel) stations.get(position);
        holder.setTextView(station.getTitle());
        // Icon loading is shared with RecentlyAdapter through its static helper.
        RecentlyAdapter.loadStationIcon(mContext, station, holder.getItemStation());
        // The favourite flag is stored as the string "1"; any other value, null included, hides
        // the marker.
        holder.getIvArrowLike().setVisibility("1".equals(station.getFavourite()) ? View.VISIBLE : View.GONE);
        // Only the recently played tab has a played time to show.
        if (typeFragment == 62) {
            holder.getItemTextTime().setVisibility(View.VISIBLE);
            // Shown as day/month and 24-hour time from the stored played time.
            holder.getItemTextTime().setText(DateFormat.format("dd/MM HH:mm", station.getTimeRecently()));
        } else {
            holder.getItemTextTime().setVisibility(View.GONE);
        }
        holder.getItemMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationContextMenu stationContextMenu = new StationContextMenu();
                // The cast needs the adapter to be built with an Activity as its Context.
                stationContextMenu.initialize(v, (Activity) mContext, station);
                stationContextMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as no rows instead of failing.
        return stations == null ? 0 : stations.size();
    }

    /**
     * notifyDataSetChanged redraws every row, since nothing tells which entries changed.
     */
    public void setStations(List<Object> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    /**
     * Shows a search result, or the full list again when the search closes.
     */
    public void setFilter(List<Object> stations) {
        setStations(stations);
    }

    /**
     * Requests an ad for every banner in the list at once.
     */
    public void loadNativeAds() {
        // Station entries are skipped; each AdView gets its own fresh request.
        for (Object item : stations) {
            if (item instanceof AdView) {
                ((AdView) item).loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
