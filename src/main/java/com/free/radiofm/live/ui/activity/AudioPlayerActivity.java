/*
 * Plays a list of radio stations passed in the launching intent and shows the current station, its
 * artwork, seek and volume bars, a favourite toggle, a row of recently played stations and an
 * optional sleep timer. onCreate reads the extras and the stored timer flag, builds the views,
 * hands the list to the shared playlist manager from App and starts playback. onResume registers
 * this activity as playlist and progress listener and replays the manager's current state into
 * those same callbacks; onPause unregisters it. Favourite and recently-played changes are written
 * to the database and reported in the result set when Back is pressed. A sleep timer service
 * broadcasts the remaining time locally, and a receiver kept from the first resume until onDestroy
 * drives the countdown ring.
 */
package com.free.radiofm.live.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.free.radiofm.live.App;
import com.free.radiofm.live.R;
import com.free.radiofm.live.adapter.RecentlyAdapter;
import com.free.radiofm.live.database.DatabaseHandler;
import com.free.radiofm.live.helpers.CircleTransform;
import com.free.radiofm.live.helpers.TransistorKeys;
import com.free.radiofm.live.helpers.WheelView;
import com.free.radiofm.live.manager.PlaylistManager;
import com.free.radiofm.live.models.StationModel;
import com.free.radiofm.live.service.SleepTimerService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for displaying Audio being played.
 */

public class AudioPlayerActivity extends AppCompatActivity implements PlaylistListener<StationModel>, ProgressListener, TransistorKeys {

    /**
     * Intent extra keys: EXTRA_DATA carries the parcelable list of stations to play and
     * EXTRA_INDEX the position in that list to start from.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_TYPE_PLAY = "EXTRA_TYPE_PLAY";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    /**
     * Bundle key under which the countdown ring's progress, in seconds, is saved across
     * recreation.
     */
    public static final String STATE_PROGRESS = "ID_STATE_PROGRESS";
    /**
     * Passed to the playlist manager's setId each time a new list is loaded, both from the intent
     * and from the recently played row.
     */
    public static int PLAYLIST_ID = 4;
    private static final String LOG_TAG = AudioPlayerActivity.class.getSimpleName();
    private ImageView artworkView, audioPlayerBackgroudImage;
    private TextView audioPlayerNameNom;
    private ImageButton previousButton, playPauseButton, nextButton;
    private ProgressBar loadingBar, audioRecentlyLoading;
    private SeekBar seekBar, seekBarVolume;
    private TextView currentPositionView;
    private TextView durationView;
    private PlaylistManager playlistManager;
    /**
     * Set on every item change so that the next progress update with a positive duration sets the
     * seek bar's maximum and the duration text once per station.
     */
    private boolean shouldSetDuration;
    // UserInteracting is used to pause the updating of the currentPositionView when the user is
    // changing the position
    private boolean userInteracting, isFavouriteChanged, isRecentlyChanged;
    private RequestManager glide;
    private DatabaseHandler databaseHandler;
    /**
     * dataRecently is the list the recently played adapter holds; it is refilled in place by
     * getDataRecently and handed to SyncDataPlay when a recent station is tapped. dataPlayer is
     * the list from the intent.
     */
    private List<StationModel> dataRecently, dataPlayer;
    private ImageView audioFavouriteButton;
    /**
     * Favourite flag as read from the database for the current station; "1" means favourited and
     * the toggle writes "1" or "-1".
     */
    private String statusFavourite;
    private Handler handler;
    /**
     * idChannel is the channel id of the station last passed to getStatusFavourite, so favourite
     * writes and recently-played timestamps always go to that station. type_header picks the
     * toolbar title.
     */
    private int idChannel, type_header;
    private LinearLayout llTimer, audioLayoutVolume, nativeAdContainer, adView;
    private NativeAd nativeAd;
    private AudioManager audioManager;
    private BroadcastReceiver mSleepTimerStartedReceiver;
    private TextView textViewTime;
    private ProgressBar progressBarCircle;
    private ImageView imageViewStop;
    /**
     * Mirrors the "prefTimerRunning" preference; read back by loadAppState and written by
     * saveAppState.
     */
    private boolean mSleepTimerRunning;
    private SleepTimerService mSleepTimerService;
    private AdView mAdView;
    private int progressId;
    private View parentLayout;
    /**
     * Static, so every instance shares the same arrays; getDataDialog fills them with two-digit
     * labels before the timer dialog can use them.
     */
    private static final String[] HOUR_VALUES = new String[24];
    private static final String[] MINUTE_VALUES = new String[60];
    /**
     * Hour and minute labels picked in the timer dialog, such as "01" and "30"; they are parsed
     * with Integer.valueOf when OK is pressed.
     */
    private String VALUE_HOUR = "", VALUE_MINUTE = "";
    /**
     * Position in dataPlayer to start from, read from EXTRA_INDEX with 0 as the default.
     */
    private int selectedIndex = 0;
    RecyclerView recyclerView;
    private RecentlyAdapter recyclerAdapter;
    LinearLayout.LayoutParams bannerParameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        parentLayout = findViewById(R.id.root_view);
        // Looked up before showNativeAd runs, because both ad callbacks put their views into this
        // container.
        nativeAdContainer = findViewById(R.id.ll_audio_ads);
        handler = new Handler();
        databaseHandler = new DatabaseHandler(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        bannerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParameters.gravity = Gravity.CENTER;
        // Builds and loads ads only when the remote ad configuration in MainActivity is present;
        // nothing is shown until an ad reports it has loaded.
        showNativeAd();
        // Reads the timer flag before init, because init uses it to decide whether to restore the
        // countdown row.
        loadAppState(this);
        // Must run before initToolbar and init: the title depends on type_header, playback needs
        // dataPlayer and selectedIndex, and the favourite icon needs statusFavourite.
        retrieveExtras();
        initToolbar();
        // Finds the views and creates the recently played adapter, both of which getDataRecently
        // uses, so it has to run first.
        init();
        getDataDialog();
        getDataRecently();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The calling screen passes its own code in "NAME_FRAGMENT": 60, 61 and 62 pick the top,
        // favourites and recently played titles; any other value, including the default 0, gives
        // the plain player title.
        if (type_header == 60)
            setTitle(getString(R.string.str_audio_top_header));
        else if (type_header == 61)
            setTitle(getString(R.string.str_audio_favorites_header));
        else if (type_header == 62)
            setTitle(getString(R.string.str_audio_recently_header));
        else
            setTitle(getString(R.string.str_audio_play));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the ring's current progress in seconds, which setProgressBarValues and the timer
        // receiver keep up to date.
        outState.putInt(STATE_PROGRESS, progressBarCircle.getProgress());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept in a field; the ring itself is set again from preferences in init and by the
        // next timer broadcast.
        progressId = savedInstanceState.getInt(STATE_PROGRESS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so this activity only receives playlist and
        // progress callbacks while it is in the foreground.
        playlistManager.unRegisterPlaylistListener(this);
        playlistManager.unRegisterProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered at the first resume and unregistered in onDestroy.
        if (mSleepTimerStartedReceiver == null) {
            receiverTimerService();
        }
        // Fetched again on every resume so that the listeners are registered on the same shared
        // manager that init configured.
        playlistManager = App.getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
        playlistManager.registerProgressListener(this);

        // Brings the screen up to date with whatever changed while this activity was not
        // listening.
        updateCurrentPlaybackInformation();
    }

    @Override
    public boolean onPlaylistItemChanged(StationModel currentItem, boolean hasNext, boolean hasPrevious) {

        try {
            // Counts each station change in a static counter held by MainActivity; any exception
            // is only printed.
            MainActivity.COUNTER_CLICK++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the null check, so even an empty change makes the next valid progress update
        // set the duration.
        shouldSetDuration = true;

        // A null item leaves the title, artwork and buttons showing the previous station.
        if (currentItem == null) {
            return true;
        }

        // The previous and next buttons are enabled only when the manager reports a neighbour in
        // that direction.
        nextButton.setEnabled(hasNext);
        previousButton.setEnabled(hasPrevious);

        audioPlayerNameNom.setText(currentItem.getTitle());
        audioPlayerNameNom.setSelected(true);
        try {
            // An empty artwork URL means the station's image is taken from the database instead:
            // it is stored there as Base64 text, decoded to bytes here and loaded by Glide with
            // the same placeholder and circular crop. Any failure while loading is only printed.
            if (currentItem.getArtworkUrl().isEmpty()) {
                String value = databaseHandler.getUrlImageChannel(currentItem.getId_channel() + "");
                byte[] imageAsBytes = Base64.decode(value, Base64.DEFAULT);
                glide.load(imageAsBytes).apply(new RequestOptions().
                        diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(AppCompatResources.getDrawable(this, R.drawable.ic_music_video_black_36dp))
                        .transform(new CircleTransform(AudioPlayerActivity.this))).into(artworkView);
            } else {
                glide.load(currentItem.getArtworkUrl()).apply(new RequestOptions().
                        diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(AppCompatResources.getDrawable(this, R.drawable.ic_music_video_black_36dp))
                        .transform(new CircleTransform(AudioPlayerActivity.this))).into(artworkView);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Moves idChannel and statusFavourite to the new station, so the favourite button and the
        // recently-played timestamp now apply to it.
        getStatusFavourite(currentItem);
        updateIconFavourite();

        return true;
    }

    /**
     * Arms the sleep timer for the given span in milliseconds. The ring is reset first so it
     * starts full, then the service is started and the control row is shown. The service writes
     * the flag and the span to preferences, where loadAppState and loadTimerState read them.
     */
    private void startSleepTimer(long milisec) {
        setProgressBarValues(milisec);
        // The service object is created on first use and reused for later starts and stops.
        if (mSleepTimerService == null) {
            mSleepTimerService = new SleepTimerService();
        }
        mSleepTimerService.startActionStart(this, milisec);
        showSleepTimerControl();
        mSleepTimerRunning = true;
        Log.v(LOG_TAG, "Starting timer service and notification.");
    }

    private void setProgressBarValues(long millisec) {
        // The ring counts in whole seconds and starts full: for 5400000 ms both the maximum and
        // the progress become 5400.
        progressBarCircle.setMax((int) millisec / 1000);
        progressBarCircle.setProgress((int) millisec / 1000);
    }

    private void stopSleepTimer() {
        if (mSleepTimerService != null) {
            // Asks the service to stop; the flag is cleared here but not written to preferences.
            mSleepTimerService.startActionStop(this);
        }
        llTimer.setVisibility(View.GONE);
        mSleepTimerRunning = false;
        Log.v(LOG_TAG, "Stopping timer service and notification.");
        Toast.makeText(this, getString(R.string.toastmessage_timer_cancelled), Toast.LENGTH_SHORT).show();
    }

    private void showSleepTimerControl() {
        llTimer.setVisibility(View.VISIBLE);
        // Tapping the countdown row cancels the timer: it hides the row, stops the service, clears
        // the flag and writes it to preferences so later launches do not restore the row.
        llTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on click set invisible layout
                llTimer.setVisibility(View.GONE);

                // stop the alarm
                if (mSleepTimerService != null) {
                    mSleepTimerService.startActionStop(AudioPlayerActivity.this);
                }
                mSleepTimerRunning = false;
                saveAppState(AudioPlayerActivity.this);
                Toast.makeText(AudioPlayerActivity.this, getString(R.string.toastmessage_timer_cancelled), Toast.LENGTH_SHORT).show();
                Log.v(LOG_TAG, "Sleep timer cancelled.");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaybackState currentState) {
        // STOPPED closes the player. PREPARING, RETRIEVING and SEEKING hide the transport buttons
        // behind the spinner. PLAYING and PAUSED bring the buttons back with the matching icon.
        switch (currentState) {
            case STOPPED:
                finish();

                break;
            case PREPARING:
                restartLoading();

                break;
            case PLAYING:
                doneLoading(true);

                break;
            case PAUSED:
                doneLoading(false);

                break;
            case RETRIEVING:
                restartLoading();

                break;
            case SEEKING:
                restartLoading();

                break;
        }

        return true;
    }

    @Override
    public boolean onProgressUpdated(@NonNull MediaProgress mediaProgress) {
        // The duration is set once per station, and only after the player reports a positive
        // length.
        if (shouldSetDuration && mediaProgress.getDuration() > 0) {
            shouldSetDuration = false;

            setDuration(mediaProgress.getDuration());
        }

        if (!userInteracting) {
            // The buffered part is drawn as the duration times the buffer fraction: 200000 ms at
            // 0.5 gives a secondary progress of 100000. Both bars and the position text are left
            // alone while the user drags the seek bar.
            seekBar.setSecondaryProgress((int) (mediaProgress.getDuration() * mediaProgress.getBufferPercentFloat()));
            seekBar.setProgress((int) mediaProgress.getPosition());

            currentPositionView.setText(TimeFormatUtil.formatMs(mediaProgress.getPosition()));
        }
        return true;
    }


    private void updateCurrentPlaybackInformation() {
        //Updates the current item information
        PlaylistItemChange<StationModel> change = playlistManager.getCurrentItemChange();
        // Reuses the listener callbacks, so the screen shows the same thing it would if it had
        // been listening all along.
        if (change != null) {
            onPlaylistItemChanged(change.getCurrentItem(), change.getHasNext(), change.getHasPrevious());
        }

        //Updates the media controls based on the playback state
        PlaybackState state = playlistManager.getCurrentPlaybackState();
        // STOPPED is skipped because onPlaybackStateChanged would finish the activity.
        if (state != PlaybackState.STOPPED) {
            onPlaybackStateChanged(state);
        }

        //Updates the seek bar and the position text
        MediaProgress progress = playlistManager.getCurrentProgress();
        // The progress may be null; in that case the seek bar keeps its current values.
        if (progress != null) {
            onProgressUpdated(progress);
        }
    }

    private void retrieveExtras() {
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is read without a null check, so the launching intent has to carry
        // extras.
        selectedIndex = bundle.getInt(EXTRA_INDEX, 0);
        type_header = bundle.getInt("NAME_FRAGMENT", 0);
        // The list of stations to play; the entry at selectedIndex supplies the first favourite
        // state before any playback callback arrives.
        dataPlayer = bundle.getParcelableArrayList(EXTRA_DATA);
        if (dataPlayer != null) {
            if (dataPlayer.get(selectedIndex) != null) {
                getStatusFavourite(dataPlayer.get(selectedIndex));
            }
        }

    }

    private void getStatusFavourite(StationModel stationModel) {
        // Sets idChannel as a side effect, which later favourite and recently-played writes rely
        // on.
        idChannel = stationModel.getId_channel();
        statusFavourite = databaseHandler.getStatusChannel(stationModel.getId_channel() + "");
    }

    private void updateIconFavourite() {
        // Favourite status "1" means favourited. Any other value, including "-1" written by the
        // toggle and null for a station no longer stored, shows the un-favourited icon.
        if ("1".equals(statusFavourite)) {
            audioFavouriteButton.setImageResource(R.mipmap.ic_favourite_button);
        } else {
            audioFavouriteButton.setImageResource(R.mipmap.ic_un_favourite_button);
        }
    }

    private void updateRecentlyTime(int idChannel) {
        // Stamps the station with the current wall-clock time in milliseconds; the recently played
        // list is read from the same database.
        databaseHandler.updateRecentlyTime(System.currentTimeMillis(), idChannel + "");
    }

    private void init() {
        dataRecently = new ArrayList<>();
        isFavouriteChanged = false;
        isRecentlyChanged = false;
        retrieveViews();
        setupListeners();
        // Restores the countdown row with the span stored in "prefTimerMilisecond" when the stored
        // flag says a timer is running; the ring is then corrected by the next broadcast.
        if (mSleepTimerRunning) {
            setProgressBarValues(loadTimerState(this));
            showSleepTimerControl();
        }
        // Bound to the application context so image requests are not tied to this activity's
        // lifecycle.
        glide = Glide.with(getApplicationContext());
        // setupPlaylistManager always returns true, so this always loads dataPlayer into the
        // manager and starts playing at selectedIndex.
        startPlayback(setupPlaylistManager(dataPlayer, selectedIndex), selectedIndex);

        LinearLayoutManager layoutManager = new LinearLayoutManager(AudioPlayerActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new RecentlyAdapter(dataRecently, AudioPlayerActivity.this);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setClickListener(new RecentlyAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                // A tap on a recent station replaces the playing list with the whole recently
                // played list and starts at the tapped position.
                new SyncDataPlay(dataRecently, position, AudioPlayerActivity.this).execute();
            }
        });
    }

    private void doneLoading(boolean isPlaying) {
        loadCompleted();
        updatePlayPauseImage(isPlaying);
        // Runs on both PLAYING and PAUSED, so pausing also refreshes the station's recently played
        // time and marks the list as changed for the result.
        updateRecentlyTime(idChannel);
        isRecentlyChanged = true;
    }

    private void updatePlayPauseImage(boolean isPlaying) {
        // Shows the pause icon while playing and the play icon otherwise.
        int id = isPlaying ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playPauseButton.setImageResource(id);
    }

    public void loadCompleted() {
        playPauseButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the spinner's space in the layout so the controls do not shift.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void restartLoading() {
        playPauseButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void setDuration(long duration) {
        // Duration and position are both in milliseconds, so the bar's units match the positions
        // sent to invokeSeekEnded.
        seekBar.setMax((int) duration);
        durationView.setText(TimeFormatUtil.formatMs(duration));
    }

    private boolean setupPlaylistManager(List<StationModel> list, int selectIndex) {
        playlistManager = App.getPlaylistManager();
        // Loads the list and the start index into the shared manager, which is also the one
        // onResume registers on.
        playlistManager.setParameters(list, selectIndex);
        playlistManager.setId(PLAYLIST_ID);

        return true;
    }


    private void retrieveViews() {
        loadingBar = findViewById(R.id.audio_player_loading);
        audioRecentlyLoading = findViewById(R.id.audio_recently_loading);
        artworkView = findViewById(R.id.audio_player_image);
        currentPositionView = findViewById(R.id.audio_player_position);
        durationView = findViewById(R.id.audio_player_duration);
        seekBar = findViewById(R.id.audio_player_seek);
        seekBarVolume = findViewById(R.id.audio_player_seek_volume);
        audioLayoutVolume = findViewById(R.id.audio_layout_volume);
        audioPlayerNameNom = findViewById(R.id.audio_player_name_nom);
        audioPlayerBackgroudImage = findViewById(R.id.audio_player_backgroud_image);
        audioFavouriteButton = findViewById(R.id.audio_favourite_button);

        previousButton = findViewById(R.id.audio_player_previous);
        playPauseButton = findViewById(R.id.audio_player_play_pause);
        nextButton = findViewById(R.id.audio_player_next);

        llTimer = findViewById(R.id.llTimer);
        textViewTime = findViewById(R.id.textViewTime);
        progressBarCircle = findViewById(R.id.progressBarCircle);
        imageViewStop = findViewById(R.id.imageViewStop);

        recyclerView = findViewById(R.id.recyclerRecently);

    }

    private void setupListeners() {
        //set an icon fovourite
        updateIconFavourite();
        //set volume
        seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new SeekBarChangedVolume());
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePrevious();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePausePlay();
            }
        });
        audioPlayerNameNom.setSelected(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokeNext();
            }
        });

        audioFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the change at tap time so that Back reports a changed result.
                isFavouriteChanged = true;
                // The flip runs 500 ms after the tap. It toggles between "1" and "-1", swaps the
                // icon and writes the new value to the database for idChannel.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(statusFavourite)) {
                            //changeData
                            statusFavourite = "-1";
                            audioFavouriteButton.setImageResource(R.mipmap.ic_un_favourite_button);
                        } else {
                            //changeData
                            statusFavourite = "1";
                            audioFavouriteButton.setImageResource(R.mipmap.ic_favourite_button);
                        }
                        databaseHandler.updateFavourite(statusFavourite, idChannel + "");
                    }
                }, 500);
            }
        });
    }

    private void startPlayback(boolean startFromBeginning, int selectIndex) {
        // Playback restarts from position 0 of the selected item when asked to, or when the
        // manager is on a different item than the one requested.
        if (startFromBeginning || playlistManager.getCurrentPosition() != selectIndex) {
            playlistManager.setCurrentPosition(selectIndex);
            playlistManager.play(0, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The timer item opens the hour and minute picker; the home arrow behaves like Back so
            // the result is set the same way.
            case R.id.action_timer:
                // handle click on timer action item
                showDialogSelectTimer();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void handleMenuSleepTimerClick(long timeValue) {
        // Refreshes the timer flag from preferences before starting a new timer.
        loadAppState(this);
        startSleepTimer(timeValue);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = getIntent();
        // Returns the caller's own intent with both change flags; RESULT_OK is used when either
        // the favourite or the recently played data changed, RESULT_CANCELED otherwise.
        returnIntent.putExtra("OK_FAVOURITE", isFavouriteChanged);
        returnIntent.putExtra("OK_RECENTLY", isRecentlyChanged);
        if (!isFavouriteChanged && !isRecentlyChanged) {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
        super.onBackPressed();
    }

    private void receiverTimerService() {
        mSleepTimerStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The remaining time in milliseconds, or 0 when the extra is missing.
                final long remaining = intent.getLongExtra("TIMER_REMAINING", 0L);
                // Updates are applied only while the countdown row is visible and time remains; a
                // value of 0 or a hidden row ends the countdown on this screen, clears the flag
                // and writes it to preferences.
                if (llTimer.getVisibility() == View.VISIBLE && remaining > 0L) {
                    textViewTime.post(new Runnable() {
                        @Override
                        public void run() {
                            textViewTime.setText(getReadableTime(remaining));
                        }
                    });
                    // The ring counts in seconds, matching the maximum set by
                    // setProgressBarValues: 90000 ms remaining gives 90.
                    progressBarCircle.setProgress((int) (remaining / 1000L));
                } else {
                    llTimer.setVisibility(View.GONE);
                    mSleepTimerRunning = false;
                    saveAppState(AudioPlayerActivity.this);
                }
            }
        };
        // Listens only on the app-local broadcast manager for the timer-running action the service
        // sends.
        IntentFilter intentFilter = new IntentFilter("org.y20k.transistor.action.TIMER_RUNNING");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSleepTimerStartedReceiver, intentFilter);
    }

    private String getReadableTime(long milliseconds) {
        // Splits milliseconds into hours, minutes left over after whole hours and seconds left
        // over after whole minutes: 5400000 ms gives "01:30:00" and 90000 ms gives "00:01:30".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }


    private void saveAppState(Context context) {
        SharedPreferences timerPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = timerPreferences.edit();
        // Only the running flag is written here; the timer span is read from "prefTimerMilisecond"
        // in loadTimerState.
        editor.putBoolean("prefTimerRunning", mSleepTimerRunning);
        editor.apply();
    }

    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSleepTimerStartedReceiver);
    }

    private void loadAppState(Context context) {
        SharedPreferences timerPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to not running when nothing has been stored.
        mSleepTimerRunning = timerPreferences.getBoolean("prefTimerRunning", false);
    }

    private long loadTimerState(Context context) {
        SharedPreferences audioPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no span has been stored, which gives the ring a maximum of 0.
        return audioPreferences.getLong("prefTimerMilisecond", 0);
    }

    private void getDataDialog() {
        // Fills both arrays with zero-padded labels: 7 becomes "07" and 15 stays "15", giving "00"
        // to "23" for hours and "00" to "59" for minutes.
        for (int i = 0; i < HOUR_VALUES.length; i++) {
            if (i < 10) {
                HOUR_VALUES[i] = "0" + i;
            } else {
                HOUR_VALUES[i] = "" + i;
            }
        }
        for (int i = 0; i < MINUTE_VALUES.length; i++) {
            if (i < 10) {
                MINUTE_VALUES[i] = "0" + i;
            } else {
                MINUTE_VALUES[i] = "" + i;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the timer receiver registered in receiverTimerService.
        unregisterBroadcastReceivers();
    }

    private void showDialogSelectTimer() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_dialog_sleeptime, null);
        final WheelView wheelViewHour = dialogView.findViewById(R.id.wheel_view_hour);
        // Both wheels use an offset of 1; the hour wheel starts on index 0 and the minute wheel on
        // index 5.
        wheelViewHour.setOffset(1);
        wheelViewHour.setItems(Arrays.asList(HOUR_VALUES));
        wheelViewHour.setSeletion(0);
        wheelViewHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(LOG_TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                VALUE_HOUR = item;
            }
        });
        final WheelView wheelViewMinute = dialogView.findViewById(R.id.wheel_view_minute);
        wheelViewMinute.setOffset(1);
        wheelViewMinute.setItems(Arrays.asList(MINUTE_VALUES));
        wheelViewMinute.setSeletion(5);
        wheelViewMinute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                VALUE_MINUTE = item;
                Log.d(LOG_TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });
        // Takes the initial selections so that pressing OK without scrolling still uses the values
        // shown; scrolling updates them through the listeners.
        VALUE_HOUR = wheelViewHour.getSeletedItem();
        VALUE_MINUTE = wheelViewMinute.getSeletedItem();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_sleep_timer)
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A choice of "00" hours and "00" minutes starts no timer and just closes
                        // the dialog.
                        if (!(VALUE_HOUR.equals("00") && VALUE_MINUTE.equals("00"))) {
                            // Converts the labels to milliseconds: "01" and "30" give 3600000 +
                            // 1800000 = 5400000.
                            long timeInMiliSecond = Integer.valueOf(VALUE_HOUR) * 60 * 60 * 1000 +
                                    Integer.valueOf(VALUE_MINUTE) * 60 * 1000;
                            handleMenuSleepTimerClick(timeInMiliSecond);
                        }
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    //--------------------------------------------------------------------------------------------------SyncElement
    private class SyncDataPlay extends AsyncTask<Void, Void, List<StationModel>> {

        private List<StationModel> dataInput = new ArrayList<>();
        private int selectedSync;
        private ProgressDialog mProgress;

        public SyncDataPlay(List<StationModel> dataInput, int selectedIndex, Context context) {
            this.dataInput = dataInput;
            this.selectedSync = selectedIndex;
            mProgress = new ProgressDialog(context);
        }

        @Override
        protected List<StationModel> doInBackground(Void... voids) {

            // Runs on a worker thread while the progress dialog shown in onPreExecute is on
            // screen.
            for (int i = 0; i < dataInput.size(); i++) {
                if (!dataInput.get(i).getArtworkUrl().isEmpty() && !dataInput.get(i).getArtworkUrl().contains("http://")
                        && !dataInput.get(i).getArtworkUrl().contains("https://")) {
                    dataInput.get(i).setUrl_image("");
                }
            }

            return dataInput;
        }

        @Override
        protected void onPostExecute(List<StationModel> list) {
            // The dialog is dismissed before playback starts, on the main thread.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            // Replaces the manager's list with this one and starts at selectedSync, the same way
            // init starts the intent's list.
            boolean startFromBeginning = setupPlaylistManager(list, selectedSync);
            startPlayback(startFromBeginning, selectedSync);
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


    //    ---------------------------------------------------------volume-----------------------------------------------------------
    private class SeekBarChangedVolume implements SeekBar.OnSeekBarChangeListener {
        private int seekPosition = -1;


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // The progress is used directly as the music stream volume, with no flags, so the
                // system shows no volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            } catch (Exception e) {
                // If setting the volume throws, on Android M and above the user is sent to the
                // notification policy access settings when that access has not been granted.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        private int seekPosition = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic updates from onProgressUpdated are ignored; only user drags update the
            // target position and the position text.
            if (!fromUser) {
                return;
            }

            seekPosition = progress;

            currentPositionView.setText(TimeFormatUtil.formatMs(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops onProgressUpdated from moving the bar and the position text while the user
            // drags.
            userInteracting = true;

            // Starts from the current position so that a touch without movement still seeks to
            // where the bar was.
            seekPosition = seekBar.getProgress();

            playlistManager.invokeSeekStarted();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;

            // Sends the dragged position, in milliseconds, to the manager and then resets the
            // stored position to -1.
            playlistManager.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        }
    }

    //-----------------------------Api Recently
    @SuppressLint("StaticFieldLeak")
    private void getDataRecently() {
        // The spinner stays up and the row stays hidden until the database read finishes.
        audioRecentlyLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Refills the adapter's own list from the database on a worker thread, so the
                // adapter keeps the same list object.
                dataRecently.clear();
                ArrayList<StationModel> recentStations = (ArrayList) databaseHandler.getChannelRecently();
                dataRecently.addAll(recentStations);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                audioRecentlyLoading.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    // The adapter is notified only when there is at least one recent station; any
                    // exception is ignored.
                    if (dataRecently.size() > 0) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    //---------------------------------------------------------------------------------------------------NativeAds
    private void showNativeAd() {
        // Ads are built only when MainActivity has the remote ad configuration; the banner unit id
        // and the native placement id both come from it.
        if (MainActivity.dataFireBase != null) {
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(MainActivity.dataFireBase.getAdmob().getBanners());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLoaded() {
                    // The banner is shown only after it has loaded, replacing whatever is in the
                    // shared container.
                    showBannerAdmob();

                }

                @Override
                public void onAdOpened() {
                }
            });
            nativeAd = new NativeAd(this, MainActivity.dataFireBase.getFacebook().getNative_Advanced());
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Callbacks for any ad object other than the current nativeAd are ignored.
                    if (ad != nativeAd) {
                        return;
                    }
                    // Add the Ad view into the ad container.
                    nativeAdContainer.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(AudioPlayerActivity.this);
                    // Inflate the Ad view.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_express_ads, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);
                    ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    // Create native UI using the ad metadata.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    // The AdChoices icon goes into a container looked up in the activity's layout,
                    // not inside the inflated ad view.
                    AdChoicesView adChoicesView = new AdChoicesView(AudioPlayerActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // The whole container is registered for the ad, with only the title and the
                    // call-to-action button as clickable views.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Starts loading the native ad; the views are built in onAdLoaded.
            nativeAd.loadAd();
        }
    }

    private void showBannerAdmob() {
        if (nativeAdContainer != null) {
            // Shows only the banner, removing any native ad already placed in the container.
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(mAdView);
        }
    }
}
