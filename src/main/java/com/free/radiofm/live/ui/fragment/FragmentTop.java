/*
 * Shows the radio station list, read from the local database on a background task and optionally
 * narrowed to one category, with AdMob banner views mixed into the rows and a search box that
 * filters by title. Three lists share the data: listData holds the stations as read, listDataAds
 * adds a banner every ITEMS_PER_AD slots and feeds the adapter, and listDataClone is what the
 * player receives, replaced by the filtered result while searching. A tap maps the row back to a
 * station index and bumps a click counter kept in MainActivity. Once that counter reaches 8, the
 * next tap shows a Facebook or AdMob interstitial, and closing it opens the player. An EventBus
 * category message, a local delete broadcast, or a favourite result from the player all rerun the
 * database task.
 */
package com.free.radiofm.live.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the search listener for its own SearchView and as the row click listener passed to
 * RecyclerAdapter.
 */
public class FragmentTop extends Fragment implements SearchView.OnQueryTextListener,
        RecyclerViewItemViewHolder.ClickListener, TransistorKeys {

    /**
     * Spacing of banner slots in listDataAds and the step of the banner load chain. For 40
     * stations, addBannerAds puts banners at 0, 16 and 32, and onClick divides by this value to
     * map a row back to a station.
     */
    public static final int ITEMS_PER_AD = 16;
    /**
     * getDataFromDatabase queries only when the fragment has arguments, and createInstance always
     * sets them under this key.
     */
    public static final String ITEMS_COUNT_KEY = "FragmentTop$ItemsCount";
    private BroadcastReceiver mCollectionChangedReceiver;

    /**
     * Scroll state saved in onPause and before each rebind, and reapplied after the adapter gets a
     * new list.
     */
    private Parcelable recyclerViewState;
    /**
     * Request code for the player activity. onActivityResult refreshes the options menu only for
     * this code.
     */
    public static final int REQUEST_CODE = 113;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Station index carried across an interstitial, so the ad close callbacks open the station
     * that was tapped. It stays -1 until the first click.
     */
    private int selectedIndex = -1;
    /**
     * Category filter set by MessageEvent. An empty value, or one containing "All (", loads every
     * channel.
     */
    private String category = "";
    /**
     * Ensures the adapter's loadNativeAds runs once per fragment instance, and only after the ad
     * config exists.
     */
    private boolean isLoadAdd = false;
    /**
     * True while search results are shown. It changes how onClick turns a row position into a
     * station index.
     */
    private boolean isFilter = false;
    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;
    /**
     * Stations exactly as read from the database. The search filter and the collapse reset both
     * start from this list.
     */
    List<Object> listData;
    /**
     * Copy of listData with banner AdViews inserted. It is the list bound to the adapter when no
     * search is active.
     */
    List<Object> listDataAds;
    /**
     * List handed to the player. It is a plain copy after a load, or the filtered stations during
     * a search, so indices match the rows shown.
     */
    List<Object> listDataClone;
    /**
     * Container for the fixed banner that createFacebook and createAdmob fill.
     */
    LinearLayout llAddAds;
    //    Banner ad
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Facebook interstitial, created and loaded by createInterstitial only when the ad config
     * exists.
     */
    private InterstitialAd interstitialAd;
    /**
     * AdMob interstitial. It is requested in startAudioPlayerActivity, not when it is created.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView adView;
    RelativeLayout.LayoutParams bannerParameters;

    /**
     * Always sets arguments, which getDataFromDatabase requires before it queries.
     */
    public static FragmentTop createInstance(int itemsCount) {
        FragmentTop fragment = new FragmentTop();
        Bundle args = new Bundle();
        args.putInt(ITEMS_COUNT_KEY, itemsCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_part, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row size does not depend on adapter content, so the RecyclerView can skip some layout
        // passes.
        recyclerView.setHasFixedSize(true);
        databaseHandler = new DatabaseHandler(getActivity());
        llAddAds = rootView.findViewById(R.id.ll_add_ads);
        bannerParameters =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Runs before the first click can need an interstitial. It does nothing until
        // MainActivity.dataFireBase is set.
        createInterstitial();
        // Without this call, onCreateOptionsMenu and the search box would never be set up.
        setHasOptionsMenu(true);
        getDataFromDatabase();
        return rootView;
    }

    /**
     * Runs the query on a background thread, then on the main thread starts the banner loads and
     * binds the list. Each call rebuilds all three lists, so banners are fresh AdView objects
     * every time.
     */
    private void getDataFromDatabase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (getArguments() != null) {
                    // For example, "Rock" queries that category, while "" or a label such as "All
                    // (120)" loads all channels.
                    if (!category.equalsIgnoreCase("") && !category.contains("All (")) {
                        listData = databaseHandler.getChannelByCategory(category);
                    } else {
                        listData = databaseHandler.getAllChannels();
                    }
                    // Separate copies let banner insertion and search filtering change their lists
                    // without touching listData.
                    listDataClone = new ArrayList<>(listData);
                    listDataAds = new ArrayList<>(listData);
                    // Banners must be in listDataAds before onPostExecute binds it and starts
                    // loading them.
                    addBannerAds();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Starts the banner chain before binding, so the adapter receives views that are
                // already requesting ads.
                loadBannerAds();
                setupRecyclerView(recyclerView);
            }
        }.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible, but unregistering happens only in
        // onDestroyView, and EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and removed in onPause, so updates arrive only
        // while the fragment is in the foreground.
        initializeBroadcastReceivers();
        // Resumes every banner AdView held in the list.
        reloadAdView();
    }

    /**
     * Synchronized on the fragment, like addBannerAds, because both walk listDataAds.
     */
    private synchronized void reloadAdView() {
        if (listDataAds != null && listDataAds.size() > 0) {
            for (Object object : listDataAds) {
                if (object instanceof com.google.android.gms.ads.AdView) {
                    ((com.google.android.gms.ads.AdView) object).resume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The null check covers a pause that comes before any receiver was created.
            if (mCollectionChangedReceiver != null) {
                unregisterBroadcastReceivers();
            }
            // Saves the scroll position so a reload can restore it. Any failure here is only
            // printed and does not stop the pause.
            if (recyclerView != null)
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the local delete-item action. For a STATION extra with id 42, it calls
     * updateFavourite("-1", "42"), and only if a row changed does it refresh the menu and reload
     * the list.
     */
    private void initializeBroadcastReceivers() {

        // Broadcast Receiver: create
        mCollectionChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    StationModel station = intent.getParcelableExtra("STATION");

                    if (station != null) {
                        if (databaseHandler.updateFavourite("-1",
                                station.getId_channel() + "") > 0) {
                            getActivity().invalidateOptionsMenu();
                            getDataFromDatabase();
                        }
                    }
                }
            }
        };

        // Register Broadcast Receiver for action DELETE_ITEM_REQUESTED
        IntentFilter collectionChangedIntentFilter = new IntentFilter(
                "com.radio.zonfm.action.DELETE_ITEM_REQUESTED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mCollectionChangedReceiver, collectionChangedIntentFilter);
    }

    /**
     * Pairs with the registration in initializeBroadcastReceivers. Unregistering the same receiver
     * object ends local deliveries to it.
     */
    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mCollectionChangedReceiver);
    }

    // Places a new Native Express ad view at every 8th position in the items List.
    private void addNativeExpressAds() {
        // Each insert shifts later items, so 10 items give ads at 0 and 8 with seven items between
        // them: the first insert makes 11 entries, the second makes 12, and i = 16 ends the loop.
        for (int i = 0; i < listDataClone.size(); i += 8) {
            final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
            listDataClone.add(i, adView);
        }
    }

    /**
     * Banners are added only when the ad config exists, and their unit ID comes from its AdMob
     * section. Synchronized with reloadAdView since both use listDataAds.
     */
    private synchronized void addBannerAds() {
        if (MainActivity.dataFireBase != null) {
            // Loop through the items array and place a new banner ad in every ith position in
            // the items List.
            for (int i = 0; i <= listDataAds.size(); i += ITEMS_PER_AD) {
                final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(
                        getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(
                        MainActivity.dataFireBase.getAdmob().getBanners());
                listDataAds.add(i, adView);
            }
        }

    }

    // Loads the banner ads in the items list.
    private void loadBannerAds() {

        // Load the first banner ad in the items list, if the ad config let addBannerAds add any.
        if (listDataAds.size() > listData.size()) {
            // Only the first banner is requested here. Each banner's listener requests the next
            // one.
            loadBannerAd(0);
        }
    }

    // Loads the banner ad at the given index of the items list.
    private void loadBannerAd(final int index) {

        // Ends the chain. With banners at 0, 16 and 32 in 43 entries, the load at 32 calls index
        // 48, which returns here.
        if (index >= listDataAds.size()) {
            return;
        }

        Object item = listDataAds.get(index);
        // The first slot must be a banner; loadBannerAds starts here only when addBannerAds added
        // banners.
        if (!(item instanceof com.google.android.gms.ads.AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
                    + " ad.");
        }

        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) item;

        // Both success and failure move on by ITEMS_PER_AD, so one failed banner does not stop the
        // ones after it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    // Sets up and loads the Native Express ads in the items list.
    private void setUpAndLoadNativeExpressAds() {

        // Use a Runnable to ensure that the RecyclerView has been laid out before setting the
        // ad size for the Native Express ad.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Set the ad size and ad unit ID for each Native Express ad in the items list.
                final float scale = getActivity().getResources().getDisplayMetrics().density;

                // Relies on addNativeExpressAds having put a NativeExpressAdView at every multiple
                // of 8, because each slot is cast without a check.
                for (int i = 0; i <= listDataClone.size(); i += 8) {
                    final NativeExpressAdView adView =
                            (NativeExpressAdView) listDataClone.get(i);
                    final int adWidth = 320;

                    AdSize adSize = new AdSize(adWidth, 70);
                    adView.setAdSize(adSize);
                    adView.setAdUnitId("ca-app-pub-3940256099942544/2793859312");
                }
                loadNativeExpressAd(0);
            }
        });
    }

    // Loads the Native Express ads in the items list.
    private void loadNativeExpressAd(final int index) {

        if (index >= listDataClone.size()) {
            return;
        }

        Object item = listDataClone.get(index);
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }

        final NativeExpressAdView adView = (NativeExpressAdView) item;

        // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous Native Express ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadNativeExpressAd(index + 8);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous Native Express ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting"
                        + " to"
                        + " load the next Native Express ad in the items list.");
                loadNativeExpressAd(index + 8);
            }
        });

        // Load the Native Express ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    //setting up RecyclerView
    private void setupRecyclerView(RecyclerView recyclerView) {
        // A freshly bound list is never filtered, so onClick goes back to the banner-aware
        // mapping.
        isFilter = false;
        try {
            // Saves the current scroll so it can be restored after the rebind. The exception is
            // ignored when there is no layout manager yet.
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        } catch (Exception error) {
        } finally {
            // A view made again for this fragment has no adapter yet.
            if (recyclerAdapter == null || recyclerView.getAdapter() == null) {
                recyclerAdapter = new RecyclerAdapter(listDataAds, this, getActivity(), 60, 1);
                recyclerView.setAdapter(recyclerAdapter);
            } else {
                // Reuses the existing adapter by swapping in the new list, then reapplies the
                // saved scroll position.
                recyclerAdapter.setStations(listDataAds);
                recyclerAdapter.notifyDataSetChanged();
                if (recyclerViewState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
            // Native ads need the ad config. Without it the flag stays false, and a later reload
            // tries again.
            if (!isLoadAdd && MainActivity.dataFireBase != null) {
                recyclerAdapter.loadNativeAds();
                isLoadAdd = true;
            }
        }

    }

    //Start Audio Player Activity
    private void startAudioPlayerActivity(int positon) {
        // Both interstitials are requested ahead of time so that one is ready by the eighth click;
        // without the ad config there are none. An AdMob request is skipped while one is loading
        // or already loaded.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
        if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
        // Position is an index into listDataClone. SyncDataPlay prepares that list and opens the
        // player at this index.
        new SyncDataPlay((ArrayList) listDataClone, positon, getActivity()).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every field the collapse handler uses is set by getDataFromDatabase and
        // setupRecyclerView.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search action expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the unfiltered list with banners, restarts their loads and the
                // adapter's native ads, and resets the player list to a copy of all stations.
                isFilter = false;
                loadBannerAds();
                recyclerAdapter.setFilter(listDataAds);
                recyclerAdapter.loadNativeAds();
                listDataClone = new ArrayList<>(listData);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Until the first load has finished there is no list to search.
        if (recyclerAdapter == null) {
            return true;
        }
        isFilter = true;
        // The filter reads listData, not listDataAds, so banners never reach the search results.
        // The filtered list also replaces listDataClone so player indices match the filtered rows.
        ArrayList<Object> filteredModelList = filter(listData, newText);
        listDataClone = new ArrayList<Object>(filteredModelList);
        recyclerAdapter.setFilter(filteredModelList);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView, since filtering already
        // happens as the text changes.
        return false;
    }

    /**
     * Case-insensitive substring match on titles, using the default locale. "jazz" matches "Smooth
     * Jazz" and "JAZZ FM", and an empty query keeps every station. Each element is cast to
     * StationModel, so the list must hold no ad views.
     */
    private ArrayList<Object> filter(List<Object> models, String query) {
        query = query.toLowerCase();
        final ArrayList<Object> filteredModelList = new ArrayList<>();
        for (Object object:models){
            if(((StationModel)object).getTitle().toLowerCase().contains(query)){
                filteredModelList.add(object);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onClick(View view, int position) {
        int itemId;
        if (isFilter || listDataAds.size() == listData.size()) {
            // While a search filter is shown, or no banners were added for want of the ad config,
            // the list holds no banner slots; the holder passes the row less one, so adding one
            // gives the station index. Position 0 gives 1.
            itemId = position + 1;
        } else {
            // Takes off one for each banner slot up to the row. Position 20 gives 20 - 20/16 = 19.
            itemId = position - (position / ITEMS_PER_AD);
        }
        selectedIndex = itemId;
        // The counter lives in MainActivity, so clicks from every screen that uses it add up. At 8
        // it resets to 1 and this tap opens the player only through the interstitial path.
        if (MainActivity.COUNTER_CLICK >= 8) {
            MainActivity.COUNTER_CLICK = 1;
            showInterstitial();
        } else {
            MainActivity.COUNTER_CLICK++;
            startAudioPlayerActivity(itemId);
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }

    /**
     * Tries Facebook first, then AdMob. If the Facebook ad is shown, its dismiss callback opens
     * selectedIndex.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise start the player directly.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startAudioPlayerActivity(selectedIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the player returns OK together with the OK_FAVOURITE extra set to
        // true.
        if (resultCode == FragmentActivity.RESULT_OK && data.getExtras().getBoolean("OK_FAVOURITE")) {
            if (requestCode == REQUEST_CODE) {
                // Refreshes the options menu only for the player's own request code, but the
                // reload below runs for any request code.
                getActivity().invalidateOptionsMenu();
            }
            getDataFromDatabase();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread. It takes the new category, reloads, and rebuilds the
        // interstitials from the current ad config.
        if (event.isRefreshData()) {
            category = event.getCategory();
            getDataFromDatabase();
            createInterstitial();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onStart.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fallback used when the Facebook banner fails. It swaps the container's content for mAdView,
     * which createFacebook must already have built.
     */
    private void createAdmob() {
        if (llAddAds != null) {
            llAddAds.removeAllViews();
            llAddAds.addView(mAdView);
        }
    }

    /**
     * Builds and loads an AdMob smart banner without attaching it, then puts a Facebook 50dp
     * banner into the container. A Facebook error swaps in the AdMob one through createAdmob.
     */
    private void createFacebook() {
        if (MainActivity.dataFireBase != null) {
            // Instantiate an AdView view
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
                public void onAdFailedToLoad(int errorCode) {
                    // Called when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Called when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLoaded() {
                    // Called when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    // Called when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdLeftApplication() {
                    // Called when the user has left the app.
                }
            });

            adView = new AdView(getActivity(), MainActivity.dataFireBase.getFacebook().getBanners(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            llAddAds.addView(adView);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("adView", "adError");
                    createAdmob();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    Log.e("adView", "onAdLoaded");

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.e("adView", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.e("adView", "onLoggingImpression");
                }
            });
            adView.loadAd();
        }
    }

    /**
     * Replaces both interstitials from the current ad config. The Facebook ad starts loading now,
     * while the AdMob one is first requested in startAudioPlayerActivity.
     */
    private void createInterstitial() {
        if (MainActivity.dataFireBase != null) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(MainActivity.dataFireBase.getAdmob().getInterstitials());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The chosen station is opened only after the ad is closed. selectedIndex must
                    // therefore be set before showInterstitial is called.
                    startAudioPlayerActivity(selectedIndex);

                }
            });

            interstitialAd = new InterstitialAd(getActivity(), MainActivity.dataFireBase.getFacebook().getInterstitials());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e("facebook", "onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Opens the station chosen before the ad was shown, as the AdMob close
                    // callback does.
                    startAudioPlayerActivity(selectedIndex);
                    Log.e("facebook", "onInterstitialDismissed");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("facebook", "onError");

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("facebook", "onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("facebook", "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();
        }
    }

    /**
     * Shows a progress dialog, clears the image URL of stations with unusable artwork, then opens
     * the player for the result.
     */
    private class SyncDataPlay extends AsyncTask<Void, Void, List<StationModel>> {
        private List<StationModel> dataInput = new ArrayList<>();
        private ProgressDialog mProgress;
        private int selectedSync;

        public SyncDataPlay(List<StationModel> dataInput, int selected, Context context) {
            this.dataInput = dataInput;
            this.selectedSync = selected;
            mProgress = new ProgressDialog(context);
        }

        @Override
        protected List<StationModel> doInBackground(Void... voids) {
            for (int i = 0; i < dataInput.size(); i++) {
                // Stations with an empty artwork URL are left as they are.
                if (!dataInput.get(i).getArtworkUrl().isEmpty()) {
                    // An artwork value such as "logo.png" has neither scheme, so that station's
                    // image URL is set to "".
                    if (!dataInput.get(i).getArtworkUrl().contains("http://")
                            && !dataInput.get(i).getArtworkUrl().contains("https://")) {
                        dataInput.get(i).setUrl_image("");
                    }
                }
            }
            return dataInput;
        }

        @Override
        protected void onPostExecute(List<StationModel> listExe) {
            // Closes the dialog opened in onPreExecute before the player starts.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
            intent.putExtra(AudioPlayerActivity.EXTRA_INDEX, selectedSync);
            intent.putExtra("NAME_FRAGMENT", 60);
            // Passes the fragment's current listDataClone, which is the list this task was given
            // unless a search replaced it while the task was running.
            intent.putParcelableArrayListExtra(AudioPlayerActivity.EXTRA_DATA, (ArrayList) listDataClone);
            // Started for a result so onActivityResult can reload after a favourite change.
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
