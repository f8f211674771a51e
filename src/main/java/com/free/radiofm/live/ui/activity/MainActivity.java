/*
 * Hosts three tabbed station lists and keeps a remote station catalogue in sync. On start it
 * restores the cached Firebase record and menu names from preferences through Gson, then listens
 * on a Realtime Database node named after the package key. When the remote record's version is
 * higher than the stored one, it caches the record, deletes the local station database if it holds
 * channels, and downloads a data file from Cloud Storage. The downloaded bytes are parsed on an
 * AsyncTask. After parsing, the first menu name becomes the title and is posted as a sticky
 * EventBus event, and picking a toolbar popup entry does the same.
 */
package com.free.radiofm.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.free.radiofm.live.R;
import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.helpers.MessageEvent;
import com.free.radiofm.live.models.DataFireBase;
import com.free.radiofm.live.rate.AppRate;
import com.free.radiofm.live.rate.OnClickButtonListener;
import com.free.radiofm.live.rate.PreferenceHelper;
import com.free.radiofm.live.ui.fragment.FragmentFavourite;
import com.free.radiofm.live.ui.fragment.FragmentRecentlyPlayed;
import com.free.radiofm.live.ui.fragment.FragmentTop;
import com.free.radiofm.live.util.JsonDataUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to its own pager, so each tab switch rebuilds the options menu and sets
 * AudioPlayerActivity.PLAYLIST_ID to the tab index: 0 top, 1 favourites, 2 recently played, in the
 * order the tabs are added.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it outlives any single activity instance; PagerAdapter fills it and reads it, and
     * onActivityResult walks it.
     */
    static final List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Public and static; in this class it is only reset to 1 in onDestroy.
     */
    public static int COUNTER_CLICK = 1;
    Toolbar mToolbar;
    DatabaseHandler mDatabase;
    /**
     * Starts as the record cached in preferences and is replaced by every snapshot, which can set
     * it to null; downloadData reads its version when bytes arrive.
     */
    public static DataFireBase dataFireBase;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReference();
    /**
     * May become null when getArrayMenu finds nothing stored, so every reader checks for null and
     * empty.
     */
    private List<String> listMenu = new ArrayList<>();

    private ProgressBar progressBar;
    private DatabaseReference mDatabaseReference;
    /**
     * Kept so onDestroy can remove exactly this listener from the same reference.
     */
    private ValueEventListener mValueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // Must exist before any snapshot arrives, because getDataFromServer checks for channels
        // through it.
        mDatabase = new DatabaseHandler(this);
        mDatabaseReference = FirebaseDatabase.getInstance().getReference()
                .child(getPackageKey());
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        initToolbar();
        initViewPageAndTabs();
        // initView has to run before the spinner is shown below and before any Firebase or
        // download callback uses progressBar.
        initView();
        // With nothing cached yet, Gson returns null for both, and the first launch waits for the
        // Firebase data.
        try {
            dataFireBase = getDataFireBase();
            listMenu = getArrayMenu();

            if (listMenu != null && listMenu.size() > 0) {
                setTitle(listMenu.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spinner is hidden by the first snapshot, or later by the download and parse steps.
        progressBar.setVisibility(View.VISIBLE);
        // get data FireBase.

        mValueEventListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // getValue yields null when the node holds no data, which skips the version check.
                dataFireBase = dataSnapshot.getValue(DataFireBase.class);
                if (dataFireBase != null) {
                    // Only a remote version higher than the stored one triggers a reload. The new
                    // version is stored once its data has downloaded, so a failed download is
                    // tried again at the next callback or launch.
                    if (dataFireBase.getVersion() > PreferenceHelper.getVesionData(getApplicationContext())) {
                        // Caches the record first, so the next launch's getDataFireBase sees it
                        // even before the download finishes. For example, a stored version of 3
                        // and a remote version of 4 reload, and a remote version of 3 does
                        // nothing.
                        saveDataJson();
                        getDataFromServer();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("TAG", databaseError.getMessage());

                Log.e("TAG", "downloadData", databaseError.toException());
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the rating dialog can host it.
        final View dialogView = inflater.inflate(R.layout.dialog_rate, null);
        // monitor() is chained after the settings so that showRateDialogIfMeetsConditions below
        // runs on the configured instance.
        AppRate.with(this)
                .setInstallDays(2)
                .setShowNeutralButton(true)
                .setDebug(false)
                .setShowTitle(false)
                .setView(dialogView)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(View which) {
                    }
                }).monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Serialises the current static record to JSON in preferences; getDataFireBase turns it back
     * into an object.
     */
    private void saveDataJson() {
        Gson gson = new Gson();
        String json = gson.toJson(dataFireBase);
        PreferenceHelper.setDataFireBase(getApplicationContext(), json);
    }



    private void initToolbar() {
        mToolbar = findViewById(R.id.toolBar);
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.str_radio_name));
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Clearing matters because the list is static: without it a recreated activity would append
     * three more fragments and show six tabs.
     */
    private void initViewPageAndTabs() {
        if (fragmentList != null) {
            fragmentList.clear();
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentTop.createInstance(20), getString(R.string.tab_1));
        adapter.addFragment(FragmentFavourite.createInstance(5), getString(R.string.tab_2));
        adapter.addFragment(FragmentRecentlyPlayed.createInstance(10), getString(R.string.tab_3));
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages alive when switching tabs, so none is destroyed and
        // rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        TabLayout titles = findViewById(R.id.tabLayout);
        titles.setupWithViewPager(viewPager);

    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void onPageSelected(int position) {
        invalidateOptionsMenu();
        AudioPlayerActivity.PLAYLIST_ID = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int arg) {

    }

    /**
     * Fragments go into the shared static list and titles into this adapter's own list, so index i
     * in both refers to the same tab.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Positions 0 to 2 return the matching title, and any other position gets an empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return fragmentTitleList.get(position);
                case 1:
                    return fragmentTitleList.get(position);
                case 2:
                    return fragmentTitleList.get(position);
                default:
                    return "";
            }
        }

        /**
         * POSITION_NONE tells ViewPager on every notifyDataSetChanged that each page has moved, so
         * all pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Parses with a JsonDataUtil built without bytes, off the UI thread; parse exceptions are
     * printed and the spinner still hides.
     */
    private void asyncData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    new JsonDataUtil(MainActivity.this).readDataUtil();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * parse Json string
     */
    private void asyncData(final byte[] bytes) {
        // onPreExecute and onPostExecute run on the UI thread and can touch the views;
        // doInBackground runs on a worker thread and only parses.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try { new JsonDataUtil(MainActivity.this, bytes).readDataUtil(); } catch (Exception e) { e.printStackTrace();}
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // get list menu
                listMenu = getArrayMenu();
                if (listMenu != null && listMenu.size() > 0) {
                    setTitle(listMenu.get(0));
                    EventBus.getDefault().postSticky(new MessageEvent(true, listMenu.get(0)));
                }

            }
        }.execute();
    }

    /**
     * True only when the file exists and hasChannels also reports true. A missing file never
     * opens the handler.
     */
    private boolean doesDatabaseExist(Context context, String dbName) {
        // Only resolves the path the app would use; it does not create the file, so exists() tells
        // whether the database was ever opened.
        File dbFile = context.getDatabasePath(dbName);
        if (dbFile.exists()) {
            return mDatabase.hasChannels();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to every tab, so each fragment has to ignore request codes it did not start.
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, snapshots would keep arriving and touching views of a destroyed
        // activity.
        mDatabaseReference.removeEventListener(mValueEventListener);
        COUNTER_CLICK = 1;
    }

    private void downloadData() {
        StorageReference dataRef = storageRef.child("radiodata/org.radioapp.demo.station/data.txt");
        // download at most 2 MB
        dataRef.getBytes(2097152L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Stores the version as soon as the bytes arrive, before parsing starts, using
                // whatever record the static field holds at that moment.
                PreferenceHelper.setVesionData(getApplicationContext(), dataFireBase.getVersion());

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                asyncData(bytes);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                Log.e("TAG", "downloadData", exception);
                // Nothing is stored on failure, so the version stays old and the next newer
                // snapshot or launch tries again.
                Toast.makeText(MainActivity.this, "Please check your network connection and try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Turns "org.radioapp.demo.station" into "org_radioapp_demo_station", because Realtime
     * Database keys may not contain dots.
     */
    private String getPackageKey() {
        String app_package = "org.radioapp.demo.station";
        app_package = app_package.replace(".", "_");
        return app_package;
    }

    // get data from server
    private void getDataFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        // The old database is removed only when its file exists and has channels, and this happens
        // before the download starts.
        if (doesDatabaseExist(this, DatabaseHandler.DATABASE_NAME)) {
            deleteDatabase(DatabaseHandler.DATABASE_NAME);
        }

        // load data from Fire base.
        downloadData();
    }

    /**
     * Returns null when nothing has been cached yet, and callers must allow for that.
     */
    public DataFireBase getDataFireBase() {
        String json = PreferenceHelper.getDataFireBase(getApplicationContext());
        Gson gson = new Gson();
        return gson.fromJson(json, DataFireBase.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings action is handled here; it opens the menu popup anchored to the
        // toolbar.
        if (id == R.id.action_settings) {
            showPopUpMenu(mToolbar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showPopUpMenu(View v) {
        try {
            // With no menu names stored, no popup appears; any exception while building it is
            // printed and ignored.
            if (listMenu != null && listMenu.size() > 0) {
                // The popup is rebuilt from listMenu on every open, so a menu refreshed by a
                // download shows up without extra work.
                PopupMenu popup = new PopupMenu(this, v, Gravity.RIGHT);
                for (String item : listMenu) {
                    popup.getMenu().add(item);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        // Sends the same title and sticky event as the path after a download, so
                        // listeners treat both choices alike.
                        setTitle(item.getTitle().toString());
                        EventBus.getDefault().postSticky(new MessageEvent(true, item.getTitle().toString()));

                        return true;
                    }
                });
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> getArrayMenu() {
        String json = PreferenceHelper.getListMenuData(getApplicationContext());
        Gson gson = new Gson();
        // A stored value such as ["Pop","Rock"] becomes a list of two names, and "Pop" is used as
        // the title.
        String[] myList = gson.fromJson(json, String[].class);
        // The list is fixed-size and backed by the array, so add or remove on listMenu would
        // throw. With no menu stored there is none: null.
        return myList == null ? null : Arrays.asList(myList);
    }
}
