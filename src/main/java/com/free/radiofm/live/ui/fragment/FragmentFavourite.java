/*
 * Shows the user's favourite stations from DatabaseHandler in a RecyclerView. AdMob banner views
 * are mixed into the list every ITEMS_PER_AD rows, a search box filters by station title, and
 * interstitial ads appear between player launches. Each load runs getDataFromDatabase, which
 * builds three lists off the main thread and then hands the ad-mixed list to the adapter. Search
 * swaps the adapter to a filtered list without ads. A row click maps the adapter position back to
 * a one-based station index, counts the click in MainActivity.COUNTER_CLICK, and either starts
 * AudioPlayerActivity or shows an interstitial whose dismissal starts it.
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

public class FragmentFavourite extends Fragment implements SearchView.OnQueryTextListener,
    RecyclerViewItemViewHolder.ClickListener, TransistorKeys {
  /**
   * Passed to startActivityForResult, and checked in onActivityResult before the options menu is
   * rebuilt.
   */
  public static final int REQUEST_CODE = 114;
  public static final String ITEMS_COUNT_KEY = "FragmentTop$ItemsCount";

  RecyclerView recyclerView;
  LinearLayout llAddAds;
  /**
   * Stations only, as read from the database; both search and the ad-free size check in onClick
   * use it.
   */
  List<Object> listData;
  /**
   * The list handed to the player, either a copy of listData or of the current search result, so
   * the index sent with it points into the rows the user saw.
   */
  List<Object> listDataClone;
  /**
   * Stations plus AdView rows; this is what the adapter shows when no search is active.
   */
  List<Object> listDataAds;

  private RecyclerAdapter recyclerAdapter;
  /**
   * One-based index from the last click, kept so the interstitial dismiss callbacks can open the
   * player after the ad closes; -1 until the first click.
   */
  private int selectedIndex = -1;
  private BroadcastReceiver mCollectionChangedReceiver;
  private boolean isFilter = false;

  private InterstitialAd interstitialAd;
  private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
  /**
   * Sets the spacing of banner rows, the step of the chained banner loading, and the click count
   * that triggers an interstitial.
   */
  public static final int ITEMS_PER_AD = 8;
  private AdView adView;
  RelativeLayout.LayoutParams bannerParameters;
  private com.google.android.gms.ads.AdView mAdView;
  private Parcelable recyclerViewState;
  DatabaseHandler databaseHandler;


  /**
   * The argument bundle also makes getArguments non-null, which getDataFromDatabase requires
   * before it loads anything.
   */
  public static FragmentFavourite createInstance(final int itemsCount) {
    FragmentFavourite fragment = new FragmentFavourite();
    final Bundle bundle = new Bundle();
    bundle.putInt(ITEMS_COUNT_KEY, itemsCount);
    fragment.setArguments(bundle);
    return fragment;
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_part, container, false);

    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    llAddAds = view.findViewById(R.id.ll_add_ads);
    bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    bannerParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
    bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    databaseHandler = new DatabaseHandler(getActivity());
    createInterstitial();
    // The load is asynchronous, so recyclerAdapter stays null and the list empty until
    // onPostExecute runs.
    getDataFromDatabase();
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new receiver is registered on every resume and removed in onPause, so deletes are only
    // handled while the fragment is in the foreground.
    initializeBroadcastReceivers();

    reloadAdView();
  }

  /**
   * Resumes each AdMob banner held in the list; the lock is the same one addBannerAds takes while
   * inserting them.
   */
  private synchronized void reloadAdView() {
    if (listDataAds != null && listDataAds.size() > 0) {
      for (Object item : listDataAds) {
        if (item instanceof com.google.android.gms.ads.AdView) {
          ((com.google.android.gms.ads.AdView) item).resume();
        }
      }

    }
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      if (mCollectionChangedReceiver != null) {
        unregisterBroadcastReceivers();
      }

      if (recyclerView != null) {
        // Saved so setupRecyclerView can restore the scroll position after a later reload.
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void getDataFromDatabase() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        // Without arguments nothing is read, and the lists keep whatever an earlier load left in
        // them.
        if (getArguments() != null) {
          listData = databaseHandler.getChannelFavourite();
          listDataClone = new ArrayList<>(listData);
          listDataAds = new ArrayList<Object>(listData);
          // Runs on the background thread, before the adapter ever sees listDataAds.
          addBannerAds();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // Banner loading starts from the main thread only after all banner rows are in place.
        loadBannerAds();
        super.onPostExecute(aVoid);
        try {
          // Captures the current scroll position so that reusing the adapter keeps it; the finally
          // block makes sure the adapter is set up even if capturing fails.
          recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        } catch (Exception e) {

        } finally {
          setupRecyclerView(recyclerView);
        }
      }
    }.execute();
  }

  private void setupRecyclerView(final RecyclerView recyclerView) {
    this.isFilter = false;
    // A view made again for this fragment has no adapter yet.
    if (recyclerAdapter == null || recyclerView.getAdapter() == null) {
      // 61 is the same value passed as NAME_FRAGMENT to the player.
      recyclerAdapter = new RecyclerAdapter(listDataAds, FragmentFavourite.this, getActivity(), 61);
      recyclerView.setAdapter(recyclerAdapter);
    } else {
      // On reuse the adapter keeps its instance, gets the new list, and the saved scroll position
      // is reapplied.
      recyclerAdapter.setStations(listDataAds);
      recyclerAdapter.notifyDataSetChanged();
      if (recyclerViewState != null) {
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
      }
    }
  }

  private void startAudioPlayerActivity(final int position) {
    // Preloads the interstitials so one may be ready for the next counted click; without the ad
    // config there are none.
    if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
      interstitialAd.loadAd();
    }

    // AdMob is asked for a new ad only when none is loading or loaded, so repeated clicks do not
    // stack requests.
    if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
      AdRequest adRequest = new AdRequest.Builder().build();

      mInterstitialAd.loadAd(adRequest);
    }
    final Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
    intent.putExtra(AudioPlayerActivity.EXTRA_INDEX, position);
    intent.putExtra("NAME_FRAGMENT", 61);
    // Sends listDataClone rather than listDataAds, so the player never receives AdView rows.
    intent.putParcelableArrayListExtra(AudioPlayerActivity.EXTRA_DATA,
        (ArrayList) listDataClone);
    startActivityForResult(intent, REQUEST_CODE);
  }


  @Override
  public void onStart() {
    super.onStart();
    // The guard prevents a second registration when onStart runs again; onDestroyView unregisters.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    final MenuItem searchItem = menu.findItem(R.id.action_search);
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

    searchView.setOnQueryTextListener(FragmentFavourite.this);

    // Collapsing the search view puts back the ad-mixed list, restarts banner loading and resets
    // the player list to every station.
    MenuItemCompat.setOnActionExpandListener(searchItem,
        new MenuItemCompat.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
          }

          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            isFilter = false;
            loadBannerAds();
            recyclerAdapter.setFilter(listDataAds);
            listDataClone = new ArrayList<>(listData);
            return true;
          }
        });
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit to the SearchView; filtering already happens on each text
    // change.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Until the first load has finished there is no list to search.
    if (recyclerAdapter == null) {
      return true;
    }
    isFilter = true;
    // Filtering starts from listData, so banner rows never appear in search results.
    ArrayList<Object> filteredModelList = filter(listData, newText);
    // The player's list follows the filter, so a filtered position maps to the same station in
    // AudioPlayerActivity.
    listDataClone = new ArrayList<>(filteredModelList);
    recyclerAdapter.setFilter(filteredModelList);
    return true;
  }

  private ArrayList<Object> filter(List<Object> models, String query) {
    // Matching is a case-insensitive substring test on the title, and an empty query keeps every
    // station.
    query = query.toLowerCase();
    final ArrayList<Object> filteredModelList = new ArrayList<>();
    for (Object s : models) {
      // The cast holds because listData holds only database stations, never ads.
      final StationModel model = (StationModel) s;
      final String text = model.getTitle().toLowerCase();
      if (text.contains(query)) {
        filteredModelList.add(s);
      }
    }
    return filteredModelList;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The player reports a changed favourite through the OK_FAVOURITE extra, and the list is
    // reloaded only then.
    if (resultCode == Activity.RESULT_OK) {
      final Bundle bundle = data.getExtras();
      final boolean isUpdateFavourite = bundle.getBoolean("OK_FAVOURITE");

      if (isUpdateFavourite) {
        if (requestCode == REQUEST_CODE) {
          getActivity().invalidateOptionsMenu();
        }

        getDataFromDatabase();
      }


    }
  }

  @Override
  public void onClick(View v, int position) {
    int pos;
    if (isFilter || listDataAds.size() == listData.size()) {
      // The filtered list, like one shown without the ad config, holds no ads, so the row only
      // shifts to the same one-based index the unfiltered branch produces.
      pos = position + 1;
    } else {
      // Ads sit at adapter positions 0, 8, 16 and so on. With 10 stations, position 9 gives 9 -
      // 9/8 = 8, the one-based index of station 7, and position 1 gives 1, which is station 0.
      pos = position - (position / ITEMS_PER_AD);
    }
    // Stored before any interstitial is shown, because the ad's dismiss callback reads it to open
    // the player.
    selectedIndex = pos;
    // Once the shared counter reaches ITEMS_PER_AD, it resets to 1 and this click shows an
    // interstitial; otherwise the counter increments and the player opens directly.
    if (MainActivity.COUNTER_CLICK >= ITEMS_PER_AD) {
      MainActivity.COUNTER_CLICK = 1;
      showInterstitial();
    } else {
      ++MainActivity.COUNTER_CLICK;
      startAudioPlayerActivity(pos);
    }
  }

  @Override
  public void onLongClick(View v, int position) {

  }

  private void initializeBroadcastReceivers() {
    mCollectionChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent != null) {
          // Expects the station as the STATION parcelable extra; a broadcast without it is
          // ignored.
          StationModel model = intent.getParcelableExtra("STATION");

          if (model != null) {
            // The menu is rebuilt and the list reloaded only when updateFavourite returns a
            // positive count.
            if (databaseHandler.updateFavourite("-1", "" + model.getId_channel()) > 0) {
              getActivity().invalidateOptionsMenu();
              getDataFromDatabase();
            }
          }
        }
      }
    };

    final IntentFilter mCollectionChangedFilter = new IntentFilter(
        "com.radio.zonfm.action.DELETE_ITEM_REQUESTED");
    // LocalBroadcastManager delivers only broadcasts sent inside this app process.
    LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(mCollectionChangedReceiver, mCollectionChangedFilter);
  }


  private void unregisterBroadcastReceivers() {
    LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(mCollectionChangedReceiver);
  }


  private void showInterstitial() {
    // Prefers the Facebook interstitial, then AdMob, and opens the player directly if neither is
    // loaded, so the click always reaches the player.
    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
      interstitialAd.show();
    } else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
    } else {
      startAudioPlayerActivity(selectedIndex);
    }

  }


  /**
   * ThreadMode.MAIN delivers the event on the main thread, where the AsyncTask is started and the
   * ad objects are built.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    if (event.isRefreshData()) {
      getDataFromDatabase();
      // Rebuilding the interstitials picks up the current MainActivity.dataFireBase values.
      createInterstitial();
    }
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onStart.
    EventBus.getDefault().unregister(this);
  }

  private void createAdmob() {

    if (llAddAds != null) {
      // Swaps whatever banner the container holds for the AdMob banner built in createFacebook.
      llAddAds.removeAllViews();
      llAddAds.addView(mAdView);
    }


  }

  private void createFacebook() {
    // Builds and starts loading an AdMob banner, but shows the Facebook banner first; the AdMob
    // one is only placed in the container when the Facebook banner reports an error.
    if (MainActivity.dataFireBase != null) {

      if (llAddAds != null) {
        llAddAds.removeAllViews();
      }

      /**
       *
       *   AdMob
       * */

      mAdView = new com.google.android.gms.ads.AdView(getActivity());
      mAdView.setAdSize(AdSize.SMART_BANNER);
      mAdView.setAdUnitId(MainActivity.dataFireBase.getAdmob().getBanners());

      AdRequest adRequest = new AdRequest.Builder()
          .build();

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

      /**
       *
       *   Facebook
       * */

      adView = new AdView(getActivity(), MainActivity.dataFireBase.getFacebook()
          .getBanners(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
      llAddAds.addView(adView);
      adView.setAdListener(new com.facebook.ads.AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          Log.e("adView", "adError");
          // Falls back to the AdMob banner that createFacebook already started loading.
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
      adView.loadAd();

    }

  }


  private void createInterstitial() {
    // Nothing is built while MainActivity.dataFireBase is null, and the null checks in
    // startAudioPlayerActivity and showInterstitial then skip the ads.
    if (MainActivity.dataFireBase != null) {

      /**
       *
       *    AdMob
       * */
      mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
      mInterstitialAd.setAdUnitId(MainActivity.dataFireBase.getAdmob().getInterstitials());
      mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          // Closing an AdMob interstitial continues to the station stored in selectedIndex.
          startAudioPlayerActivity(selectedIndex);
        }
      });

      /**
       *
       *   Facebook
       * */

      interstitialAd = new InterstitialAd(getActivity(), MainActivity.dataFireBase.getFacebook()
          .getInterstitials());
      interstitialAd.setAdListener(new InterstitialAdListener() {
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
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
          // Dismissing a Facebook interstitial also opens the player, just as closing the AdMob
          // one does.
          startAudioPlayerActivity(selectedIndex);
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
      });

      // The Facebook interstitial loads right away; the AdMob one is first requested on a click.
      interstitialAd.loadAd();

    }
  }


  private synchronized void addBannerAds() {
    if (MainActivity.dataFireBase != null) {
      // Loop through the items array and place a new banner ad in every ith position in
      // the items List.
      for (int i = 0; i <= listDataAds.size(); i += ITEMS_PER_AD) {
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(MainActivity.dataFireBase.getAdmob().getBanners());
        // The bound uses the list size as it grows. With 10 stations, ads go in at 0 (size 11) and
        // at 8 (size 12), and 16 stops the loop. With no stations, one banner is still inserted at
        // 0.
        listDataAds.add(i, adView);
      }
    }
  }

  private void loadBannerAds() {
    // Load the first banner ad in the items list (subsequent ads will be loaded automatically
    // in sequence), if the ad config let addBannerAds add any.
    if (listDataAds.size() > listData.size()) {
      // Chained loading visits 0, 8, 16 and so on, which are the exact indices addBannerAds
      // filled.
      loadBannerAd(0);
    }
  }

  private void loadBannerAd(final int index) {
    if (index >= listDataAds.size()) {
      return;
    }

    // The check requires every index the chain reaches to hold an AdView, which holds as long as
    // the rows stay where addBannerAds put them.
    final Object item = listDataAds.get(index);
    if (!(item instanceof com.google.android.gms.ads.AdView)) {
      throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
          + " ad.");
    }

    // Loading continues after both success and failure, so one failed banner does not stop the
    // later ones; the chain ends when the index passes the list size.
    final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) item;

    // Set an AdListener on the AdView to wait for the previous banner ad
    // to finish loading before loading the next ad in the items list.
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
