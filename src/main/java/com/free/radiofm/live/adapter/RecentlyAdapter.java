/*
 * Binds a list of stations to RecyclerView rows, each showing a name and a round icon loaded
 * through Glide. onCreateViewHolder inflates a row, and onBindViewHolder fills it from the station
 * at that position. A tap on a row passes its adapter position to the ClickListener given to
 * setClickListener. The list is kept by reference rather than copied; setStations swaps it and
 * redraws every row, and a null list shows no rows.
 */
package com.free.radiofm.live.adapter;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.free.radiofm.live.R;
import com.free.radiofm.live.helpers.CircleTransform;
import com.free.radiofm.live.helpers.TransistorKeys;
import com.free.radiofm.live.models.StationModel;

import java.util.List;

public class RecentlyAdapter extends RecyclerView.Adapter implements TransistorKeys {

    /**
     * A row tap calls this without a null check, so it has to be set before any row can be tapped.
     */
    private ClickListener clickListener;

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<StationModel> stations;
    /**
     * Used for Glide requests and to load the placeholder drawable.
     */
    private Context mContext;

    public RecentlyAdapter(List<StationModel> stations, Context context) {
        this.stations = stations;
        mContext = context;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_recently, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        StationModel station = stations.get(position);
        holder.tvName.setText(station.getTitle());
        loadStationIcon(mContext, station, holder.ivStationIcon);
    }

    /**
     * Loads a station's round icon, shared with RecyclerAdapter's rows.
     */
    static void loadStationIcon(Context mContext, StationModel station, ImageView ivStationIcon) {
        // Any failure here, such as invalid Base64 or a null image value, is logged, and the row
        // keeps its name and shows the placeholder icon.
        try {
            // The placeholder drawable shows while an image loads, and the catch block below sets
            // the same drawable.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
            requestOptions.placeholder(AppCompatResources.getDrawable(mContext,R.drawable.ic_music_video_black_36dp));
            requestOptions.transform(new CircleTransform(mContext));
            // Images without an http(s) scheme are stored as Base64-encoded data
            if (!station.getUrl_image().isEmpty() && !station.getUrl_image().contains("http://")
                    && !station.getUrl_image().contains("https://")) {
                byte[] decodedString = Base64.decode(station.getUrl_image(), Base64.DEFAULT);

                Glide.with(mContext).load(decodedString).apply(requestOptions).into(ivStationIcon);
            } else
                Glide.with(mContext).load(station.getUrl_image()).apply(requestOptions).into(ivStationIcon);
        } catch (Exception ex) {
            ex.printStackTrace();
            ivStationIcon.setImageResource(R.drawable.ic_music_video_black_36dp);
        }

    }

    @Override
    public int getItemCount() {
        // With a null list the adapter shows nothing instead of throwing.
        return stations == null ? 0 : stations.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so a replaced list shows at once but without
     * per-item animations.
     */
    public void setStations(List<StationModel> stations) {
        this.stations = stations;
        this.notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivStationIcon;
        TextView tvName;
        public ViewHolder(View itemView) {
            super(itemView);
            ivStationIcon = itemView.findViewById(R.id.iv_station_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing, and that value is passed on unchanged.
            clickListener.onClick(getAdapterPosition());
        }
    }

    public interface ClickListener {
        void onClick(int position);
    }

    /**
     * Formats a millisecond timestamp with an android.text.format.DateFormat pattern. For example,
     * the pattern "dd/MM" gives the day and month in the device time zone.
     */
    public String convertDate(long str_date, String format) {
        return DateFormat.format(format,str_date).toString();
    }
}
