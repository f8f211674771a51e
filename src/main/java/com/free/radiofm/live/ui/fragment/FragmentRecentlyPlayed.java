/*
 * Shows the recently played stations read from DatabaseHandler as a list, lets the user search
 * them by title, and opens AudioPlayerActivity when one is clicked, with an interstitial ad on
 * clicks where the shared click counter has reached 8. A background load fills three lists:
 * listData holds the stations, listDataClone holds what the player receives, and listDataAds holds
 * the adapter's contents, which gets a Google banner at every eighth slot when
 * MainActivity.dataFireBase is set. After the load, the banners are requested one after another
 * and the adapter is attached or refreshed. The list reloads on an OK player result, on a local
 * delete broadcast and on an EventBus refresh message.
 */
package com.free.radiofm.live.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.free.radiofm.live.R;
import com.free.radiofm.live.adapter.RecyclerAdapter;
import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.helpers.MessageEvent;
import com.free.radiofm.live.helpers.TransistorKeys;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.ui.activity.AudioPlayerActivity;
import com.free.radiofm.live.ui.activity.MainActivity;
import com.free.radiofm.live.viewHolder.RecyclerViewItemViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentRecentlyPlayed extends Fragment implements SearchView.OnQueryTextListener,
        RecyclerViewItemViewHolder.ClickListener, TransistorKeys {


    /**
     * Request code for the player launch. onActivityResult invalidates the menu only for this
     * code, but it reloads on any OK result flagged OK_RECENTLY.
     */
    public static final int REQUEST_CODE = 114;
    RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    /**
     * The index last computed by onClick. The interstitial close listeners and the fallback in
     * showInterstitial read it, so onClick sets it before showInterstitial runs. It is -1 until
     * the first click.
     */
    private int selectedIndex = -1;
    /**
     * Stations from the database. filter searches this list and casts every element to
     * StationModel.
     */
    List<Object> listData;
    /**
     * Stations handed to the player: the whole list, or the search result while a filter is
     * active.
     */
    List<Object> listDataClone;
    /**
     * The adapter's contents. When the ad config exists, these are the stations with banner
     * AdViews inserted at 0, 8, 16 and so on; otherwise it is a same-sized copy of listData.
     */
    List<Object> listDataAds;
    /**
     * True while search results are shown, which tells onClick that the adapter holds no ads.
     */
    private boolean isFilter = false;

    /**
     * A new receiver is made in each onResume and unregistered in onPause, so it lives only while
     * the fragment is resumed.
     */
    private BroadcastReceiver mCollectionChangedReceiver;
    DatabaseHandler databaseHandler;
    RelativeLayout.LayoutParams bannerParameters;
    LinearLayout llAddAds;
    /**
     * Sets both the spacing of inserted banners and the step of the chained banner loading.
     */
    public static final int ITEMS_PER_AD = 8;
    private com.google.android.gms.ads.AdView mAdView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * createInstance writes this key. getDataFromDatabase only checks that arguments exist, not
     * the stored count.
     */
    public static final String ITEMS_COUNT_KEY = "FragmentTop$ItemsCount";
    /**
     * Saved in onPause and before each reload, then restored in setupRecyclerView to keep the
     * scroll position across reloads.
     */
    private Parcelable recyclerViewState;

    /**
     * A fragment built without this factory has no arguments, so its load skips the database
     * query.
     */
    public static FragmentRecentlyPlayed createInstance(int itemsCount) {
        FragmentRecentlyPlayed fragment = new FragmentRecentlyPlayed();
        Bundle args = new Bundle();
        args.putInt(ITEMS_COUNT_KEY, itemsCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_part, container, false);

        // Set up the recycler view
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        llAddAds = rootView.findViewById(R.id.ll_add_ads);

        bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Must exist before the load below and the broadcast receiver use it.
        databaseHandler = new DatabaseHandler(getActivity());
        // Built before any click can need an interstitial. Without the ad config, both
        // interstitials stay null.
        createInterstitial();
        getDataFromDatabase();

        // Without this, onCreateOptionsMenu is not called and no search item appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects, when onStart runs again
        // without an onDestroyView in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Registered here and unregistered in onPause, so deletes are only handled while the
        // fragment is resumed.
        initializeBroadcastReceivers();

        reloadAdView();
    }

    /**
     * Resumes every Google banner in the adapter list. It holds the fragment's lock, as
     * addBannerAds does, so this loop can't run while that method is inserting banners.
     */
    private synchronized void reloadAdView() {
        if (listDataAds != null && listDataAds.size() > 0) {
            for (Object data : listDataAds) {
                if (data instanceof com.google.android.gms.ads.AdView) {
                    ((com.google.android.gms.ads.AdView) data).resume();
                }
            }
        }
    }

    // called when the fragment is running in background
    @Override
    public void onPause() {
        super.onPause();
        try {


            // Unregistering here pairs with the registration in onResume.
            if (mCollectionChangedReceiver != null)
                unregisterBroadcastReceivers();

            if (recyclerView != null)
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataFromDatabase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Without arguments, the lists keep their old values (null on the first load), and
                // onPostExecute then works with those.
                if (getArguments() != null) {
                    listData = databaseHandler.getChannelRecently();
                    listDataClone = new ArrayList<>(listData);
                    // A separate copy, so that inserting banners leaves listData and listDataClone
                    // holding stations only.
                    listDataAds = new ArrayList<>(listData);
                    // Runs on the background thread, before the adapter sees the list.
                    addBannerAds();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Banner requests start on the main thread, after the insertion has finished.
                loadBannerAds();
                try {
                    // Captures the scroll position before the data is swapped. If there is nothing
                    // to save yet, the exception is swallowed, and the finally block still sets up
                    // the list.
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                } catch (Exception e) {
                } finally {
                    setupRecyclerView(recyclerView);
                }

            }
        }.execute();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        isFilter = false;
        // A view made again for this fragment has no adapter yet.
        if (recyclerAdapter == null || recyclerView.getAdapter() == null) {
            recyclerAdapter = new RecyclerAdapter(listDataAds, this, getActivity(), 62);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            // A reload reuses the attached adapter, then restores the state captured just before
            // it.
            recyclerAdapter.setStations(listDataAds);
            recyclerAdapter.notifyDataSetChanged();
            if (recyclerViewState != null)
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    private void startAudioPlayerActivity(int index) {
        // Starts loading the next interstitials while the player opens, so one may be ready for a
        // later click; without the ad config there are none.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }

        // Requests an AdMob interstitial only when none is loading or loaded, so a pending request
        // is not repeated.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        intent.putExtra(AudioPlayerActivity.EXTRA_INDEX, index);
        // The same value is passed to the RecyclerAdapter constructor for this fragment.
        intent.putExtra("NAME_FRAGMENT", 62);

        // The player gets station-only data, which is why onClick converts adapter positions. The
        // raw cast works because every assignment in this class makes listDataClone an ArrayList.
        intent.putParcelableArrayListExtra(AudioPlayerActivity.EXTRA_DATA, (ArrayList) listDataClone);
        // The result comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search restores the ad list and the full station list, so clicks map
                // through the ad branch again.
                isFilter = false;
                recyclerAdapter.setFilter(listDataAds);
                listDataClone = new ArrayList<>(listData);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering has already
        // happened while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Until the first load has finished there is no list to search.
        if (recyclerAdapter == null) {
            return true;
        }
        isFilter = true;
        // An empty query keeps every station, since any title contains "". isFilter stays true,
        // though, so the adapter shows stations without banners.
        final List<Object> filteredModelList = filter(listData, newText);
        listDataClone = new ArrayList<>(filteredModelList);
        recyclerAdapter.setFilter(filteredModelList);
        return true;
    }

    private ArrayList<Object> filter(List<Object> models, String query) {
        // Both sides are lower-cased with the default locale, giving a case-insensitive substring
        // match: "jazz" matches "Smooth Jazz FM".
        query = query.toLowerCase();

        final ArrayList<Object> filteredModelList = new ArrayList<>();
        for (Object object : models) {
            // The cast requires station-only input. The AdView entries in listDataAds would make
            // it throw.
            final StationModel model = (StationModel) object;

            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(object);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Nothing happens unless the player returns OK with OK_RECENTLY set to true. The reload
        // below then runs for any request code.
        if (resultCode == Activity.RESULT_OK && resultData.getExtras().getBoolean("OK_RECENTLY")) {

            if (requestCode == REQUEST_CODE) {
                getActivity().invalidateOptionsMenu();
            }
            getDataFromDatabase();
        }
    }

    /**
     * click the item on recyclerview and send data to activity
     */
    @Override
    public void onClick(View view, int position) {
        // Converts an adapter position into the index sent to the player. In the ad list the ads
        // sit at 0, 8, 16, and so on. Position 9 gives 9 - 9/8 = 8, and station-only index 7 lies
        // one below that. With a filter, or without the ad config, there are no ads: position 3
        // gives 4, again one above the station-only index 2. Both branches give the same offset.
        int newPos = position;
        if (isFilter || listDataAds.size() == listData.size())
            newPos = newPos + 1;
        else {
            newPos = newPos - (newPos / ITEMS_PER_AD);
        }

        selectedIndex = newPos;

        // MainActivity.COUNTER_CLICK is static, shared outside this fragment. A click at 7 raises
        // it to 8 and opens the player; the next click finds 8, resets it to 1 and shows an
        // interstitial, so one ad follows each seven direct opens.
        if (MainActivity.COUNTER_CLICK >= 8) {
            MainActivity.COUNTER_CLICK = 1;
            showInterstitial();
        } else {
            MainActivity.COUNTER_CLICK = MainActivity.COUNTER_CLICK + 1;
            startAudioPlayerActivity(newPos);
        }


    }


    /**
     * Facebook is tried first, then AdMob, and their dismissal listeners open the player. If
     * neither is loaded, the player opens at once so the click is not lost.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startAudioPlayerActivity(selectedIndex);
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }


    /**
     * Listens for local delete requests that carry a StationModel under "STATION".
     */
    private void initializeBroadcastReceivers() {
        mCollectionChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {

                    StationModel station = intent.getParcelableExtra("STATION");
                    if (station != null) {
                        // A positive return from updateFavourite rebuilds the menu and reloads the
                        // list; zero leaves everything as it is.
                        if (databaseHandler.updateFavourite("-1", station.getId_channel() + "") > 0) {
                            getActivity().invalidateOptionsMenu();
                            getDataFromDatabase();
                        }

                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.radio.zonfm.action.DELETE_ITEM_REQUESTED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCollectionChangedReceiver, filter);
    }

    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCollectionChangedReceiver);
    }

    /**
     * Runs on the main thread. A refresh message reloads the list and rebuilds both interstitials.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.isRefreshData()) {
            getDataFromDatabase();
            createInterstitial();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onStart, which registers again when the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces whatever is in the ad bar with mAdView. The Facebook banner's onError calls this as
     * a fallback, so createFacebook must already have built mAdView.
     */
    private void createAdmob() {
        if (llAddAds != null) {
            llAddAds.removeAllViews();
            llAddAds.addView(mAdView);
        }
    }

    /**
     * Builds an AdMob smart banner and loads it without attaching it, then attaches and loads a
     * Facebook banner in the same container.
     */
    private void createFacebook() {
        if (MainActivity.dataFireBase != null) {
            if (llAddAds != null) {
                llAddAds.removeAllViews();

            }


            mAdView = new com.google.android.gms.ads.AdView(getActivity());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(MainActivity.dataFireBase.getAdmob().getBanners());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                }


                @Override
                public void onAdOpened() {
                }


                @Override
                public void onAdLeftApplication() {
                }


                @Override
                public void onAdClosed() {
                }
            });
            adView = new AdView(getActivity(), MainActivity.dataFireBase.getFacebook().getBanners(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            llAddAds.addView(adView);

            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("adView", "adError");
                    // On a Facebook banner error, the already loading AdMob banner takes its
                    // place.
                    createAdmob();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("adView", "onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {

                    Log.e("adView", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("adView", "onLoggingImpression");
                }
            });

            // Request an ad
            adView.loadAd();
        }

    }

    /**
     * Both interstitials open the player when dismissed. Without dataFireBase they stay null, and
     * startAudioPlayerActivity then skips them.
     */
    private void createInterstitial() {
        if (MainActivity.dataFireBase != null) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(MainActivity.dataFireBase.getAdmob().getInterstitials());

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startAudioPlayerActivity(selectedIndex);
                }
            });
            interstitialAd = new InterstitialAd(getActivity(), MainActivity.dataFireBase.getFacebook().getInterstitials());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    startAudioPlayerActivity(selectedIndex);
                }


                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Only the Facebook interstitial is requested here. The AdMob one is first requested
            // in startAudioPlayerActivity, so the first interstitial click can only find a
            // Facebook ad.
            interstitialAd.loadAd();
        }

    }

    private synchronized void addBannerAds() {


        // The loop bound re-reads the growing size after each insert. With 16 stations, inserting
        // at 0 gives 17 items, at 8 gives 18 and at 16 gives 19, then 24 stops the loop: ads end
        // up at 0, 8 and 16. With no stations, one banner is still added at 0.
        if (MainActivity.dataFireBase != null) {
            // Loop through the items array and place a new banner ad in every ith position in
            // the items List.

            for (int i = 0; i <= listDataAds.size(); i += ITEMS_PER_AD) {
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(MainActivity.dataFireBase.getAdmob().getBanners());
                // These views are only configured here; loadBannerAd requests their ads later, on
                // the main thread.
                listDataAds.add(i, adView);
            }
        }
    }


    /**
     * Sets up and loads the banner ads.
     */
    private void loadBannerAds() {
        // Load the first banner ad in the items list (subsequent ads will be loaded automatically
        // in sequence), if the ad config let addBannerAds add any.
        if (listDataAds.size() > listData.size()) {
            loadBannerAd(0);
        }
    }

    /**
     * Loads the banner ads in the items list.
     */
    private void loadBannerAd(final int index) {

        // Ends the chain. With 19 items, the chain requests 0, 8 and 16, then stops at 24.
        if (index >= listDataAds.size()) {
            return;
        }

        // Requires an AdView at every multiple of ITEMS_PER_AD, starting at 0; loadBannerAds starts
        // here only when ads were inserted.
        Object item = listDataAds.get(index);
        if (!(item instanceof com.google.android.gms.ads.AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
                    + " ad.");
        }

        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) item;

        // Whether this banner loads or fails, the next one is requested only afterwards, so
        // requests go out one at a time.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });


        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }


}
