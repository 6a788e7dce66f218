package com.synolix.xciptv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import b.d.a.a.e.e_2;
import b.d.a.a.g_2;
import b.d.a.a.i_2;
import b.d.a.a.l_2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.ijkplayer.xciptvPlayer;
import com.synolix.xciptv.model.ChannelItem;
import com.synolix.xciptv.model.UserAccount;
import com.synolix.xciptv.storage.StreamDatabase;
import com.synolix.xciptv.storage.WatchHistory;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.HttpFetcher;
import com.prime.primepro.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStreamActivity extends Activity {

    /**
     * Static, so one instance is shared by every activity instance. playExoStream hands it to the
     * "default" ABR factory, and createHttpDataSourceFactory attaches it to data sources when
     * passed true.
     */
    private static final b.d.a.a.l.q transferListener = new b.d.a.a.l.q();

    /**
     * The activity itself, used as the Context by the inner listeners, tasks and dialogs.
     */
    Context context = this;

    /**
     * Both are replaced on every UP/DOWN channel change. directSource becomes "yes" when the
     * channel carries its own URL and "no" when the URL is built from the account. streamId keys
     * FILME watch positions and the guide request.
     */
    public String directSource, streamId;
    public String messageSuccess, messageText, messageId;
    public String channelName;
    public String streamUrl;
    /**
     * Text in dateFormat's pattern, reset at every stream start and by the sleep dialog's CANCEL;
     * checkSleepTime measures elapsed time from it.
     */
    public String lastCheckTime;
    public float density;
    /**
     * PlayClickListener resumes only from "paused". From the initial "stopped", the first click
     * pauses, and after that the value alternates between "paused" and "playing".
     */
    public String playbackState = "stopped";
    public String channelJsonText = null;

    /**
     * Index into channelJsonArray of the playing channel. It starts from the "position" extra, the
     * UP/DOWN keys keep it within 0 to length - 1, and the side list opens with this row selected.
     */
    int channelPosition;
    int screenWidth;
    int screenHeight;
    /**
     * Index shared by the parallel categoryIds and categoryKeys arrays; onCreate sets it from
     * Config.CAT_NAME, and the category keys move it one step at a time.
     */
    int categoryPosition = 0;
    /**
     * Milliseconds, as saved by saveWatchPosition; read at each FILME/SERIES start, and a value
     * above 0 brings up the resume dialog.
     */
    int resumePosition = 0;
    int rewindCount = 0;
    /**
     * Working copy for the volume keys, stepped by 0.1 and stored as a percent under last_volume;
     * for example 0.6 is stored as "60".
     */
    float savedVolume;
    /**
     * "1" while the side channel list is out and "0" while it is hidden. toggleSideList sets it;
     * BACK, the channel keys, volume keys and category keys read it to decide what a press means.
     */
    public String panelState;
    /**
     * "yes" while catUpDownButton holds focus, set by CatButtonFocusListener; LEFT/RIGHT then also
     * switch category.
     */
    String catFocusState = "no";
    /**
     * "yes" while a long-press seek repeats; startContinuousSeek sets it and hideSeekHint clears
     * it.
     */
    String fastForwardState = "no";
    /**
     * Key for SERIES watch positions, from the "id" extra; every type other than FILME uses it in
     * saveWatchPosition, so it stays "0" when no series id was given.
     */
    private String seriesId = "0";
    boolean controlsVisible = true;

    /**
     * Minute counts as text, parsed with Integer.parseInt each time a poll or hide is scheduled;
     * AnnouncementLoader overwrites both from each reply.
     */
    public String announceIntervalMinutes;
    public String announceDisappearMinutes;

    public String announcementText, announcementStatus, announcementExpire;
    public String announcementSuccess;

    /**
     * Each Runnable below runs on the Handler of the matching role. The schedule methods create a
     * new Handler and runnable together, and cancelCallbacks removes each pair whose runnable
     * field is set.
     */
    Runnable channelRefresher;
    Runnable announcementRefresher, announcementHider, announcementIntervalRefresher;
    Runnable seekbarUpdater, controlsHider, controlsRunnable, overlayHider;
    Runnable audioVolumeHider, spareRunnable, fastForwardRunnable;

    Handler categoryRefreshHandler;
    Handler announceHandler, announceIntervalHandler, announceHideHandler;
    Handler topLayerFocusHandler;
    Handler seekBarHandler, mediaControlHideHandler, idleHandler;
    Handler audioControlHideHandler, spareHandler, fastForwardHandler;

    /**
     * One editor shared by the volume keys and seek bar listeners; each putString is followed by
     * commit, so the value is on disk before the handler returns.
     */
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    StreamDatabase database;
    WatchHistory channelStore;
    WatchHistory playbackHistory;
    UserAccount userAccount;
    ListView channelListView;
    xciptvPlayer ijkPlayer;
    AudioManager audioManager;
    SimpleDateFormat dateFormat;
    DisplayMetrics displayMetrics;
    GestureDetector gestureDetector;

    /**
     * Favourite channels read from channelStore when the category id is "0"; TvGetChannelsList
     * converts them into channelJsonArray.
     */
    ArrayList<ChannelItem> channelItems = new ArrayList<>();
    ArrayList<Object> epgPrograms = new ArrayList<>();
    /**
     * channelJsonArray is the list the channel keys walk and the add-favourite button reads, first
     * from the intent and then from each TvGetChannelsList run. categoryJsonArray is the full
     * category list from the "category_list" extra.
     */
    JSONArray channelJsonArray, categoryJsonArray;
    JSONObject announcementJson, messageJson;
    /**
     * channelList holds one map per channel with only "name", for CategoryAdapter; channelMaps is
     * the intermediate form of stored favourites before they become JSON.
     */
    ArrayList<HashMap<String, String>> channelList, channelMaps;
    /**
     * categoryIds and categoryKeys are filled from the same category entries, so one index names
     * the same category in both. categoryNames holds the upper-cased SERIES titles.
     */
    public String[] categoryIds, categoryKeys, categoryNames;

    FrameLayout sideListLayout, topLayerLayout, infoLayout, mediaControlLayout;
    FrameLayout videoSeekHolder, audioSeekHolder, announceLayout, addFavLayout;
    Button catUpDownButton, addFavButton, cancelFavButton, epgButton;
    ImageButton leftCatButton, rightCatButton;
    ImageButton playButton, forwardButton, rewindButton;
    ImageButton audioButton, subtitleButton, videoTrackButton, zoomButton;
    TextView announceText, catNameText, fastForwardText;
    TextView startTimeText, endTimeText, programNameText, programDescText;
    SeekBar videoSeekBar, audioVolumeSeekBar, videoVolumeSeekBar;
    ProgressBar progressBar;

    /**
     * Current scale index in 0 to 5, advanced by the zoom button through cycleResizeMode.
     */
    int resizeMode = 0;

    /**
     * The EXO objects are built in playExoStream and set back to null by releasePlayer. httpSource
     * is the exception: initHttpSource builds it once in onCreate and it outlives player rebuilds.
     */
    private b.d.a.a.l.k.a_2 dataSourceFactory;
    private com.google.android.exoplayer2.ui.j playerView;
    private b.d.a.a.l.u httpSource;
    private b.d.a.a.P.b_2 eventLogger;
    b.d.a.a.k.l.a_2 adaptiveTrackSelectionFactory;
    private b.d.a.a.k.e.c_2 trackSelectorParameters;
    b.d.a.a.i.M trackGroups;
    i_2 renderersFactory;
    b.d.a.a.k.e trackSelector;
    b.d.a.a.N exoPlayer;
    b.d.a.a.i.z mediaSource;
    /**
     * Set to true at every playExoStream before being handed to the new player; releasePlayer
     * records the old player's value, but nothing reads it before it is overwritten again.
     */
    private boolean playWhenReady;
    private String programDescription;

    /**
     * Forwards every touch on the top layer to gestureDetector, which onCreate creates before the
     * listener is attached.
     */
    View.OnTouchListener topLayerTouchListener = new TopLayerTouchListener(this);

    /**
     * Slides the channel list in or out over 600 ms, deciding from where the list sits now: a
     * visible rect with left 0 counts as shown, so the list hides. The list is 30% of the screen
     * wide and the hide slide moves it by 40%, so it leaves the screen entirely; on a 1920 px
     * screen it is 576 px wide and moves to -768 px. Showing the list also shows the media
     * controls and cancels their pending hide.
     */
    final void toggleSideList () {

        // Selects the playing channel first, so the list always opens on it.
        channelListView.setSelection(channelPosition);
        Rect pos = new Rect();
        sideListLayout.getLocalVisibleRect(pos);
        Log.d("XCIPTV_TAG",String.valueOf(pos.left));
        if (pos.left==0) {
            panelState="0";

            sideListLayout.animate()
                    .translationX(-(int) (screenWidth*0.4))
                    .alpha(1.0f)
                    .setDuration(600)
                    .setListener(new SideListHideListener(this));

            channelListView.requestFocus();
            mediaControlLayout.setVisibility(View.GONE);
            topLayerLayout.requestFocus();
        } else {
            panelState="1";

            sideListLayout.animate()
                    .translationX(0.0f)
                    .alpha(1.0f)
                    .setDuration(600)
                    .setListener(new SideListShowListener(this));

            // Empties the whole hide handler, so the controls shown below stay until the list
            // closes (which sets them GONE) or a new hide is scheduled.
            if (controlsHider!=null)
                mediaControlHideHandler.removeCallbacksAndMessages(null);

            channelListView.requestFocus();

            mediaControlLayout.setVisibility(View.VISIBLE);
            // The play button takes focus after the next layout pass; SideListShowListener moves
            // focus back to the list when the 600 ms slide ends.
            waitForLayout();
            channelListView.requestFocus();
        }

    }

    /**
     * Stores in each track button's tag the renderer index that TrackClickListener should open.
     * PlayerPreparedListener calls it on reaching state 3; it returns early without a player or
     * when trackSelector.c() gives null. Until then the tags stay null and the click listener
     * ignores the buttons.
     */
    final void updateTrackButtons () {

        if (exoPlayer == null) {
            return;
        }
        b.d.a.a.k.i.a_2 trackInfo = trackSelector.c();
        if (trackInfo == null) {
            return;
        }
        for (int i = 0; i < trackInfo.a(); i++) {
            // Renderers whose c(i).b is 0 are skipped, so a button only gets a tag from its own
            // case for a renderer that passed this test.
            if (trackInfo.c(i).b != 0) {
                // renderer type: 1 audio, 2 video, 3 text
                switch (exoPlayer.a(i)) {
                    case 2:
                        videoTrackButton.setTag(i);
                        // The video case resets the subtitle tag to 0. A text renderer at a later
                        // index overwrites that 0, and one at an earlier index is overwritten by
                        // it.
                        subtitleButton.setTag(0);
                        break;
                    case 1:
                        audioButton.setTag(i);
                        break;
                    case 3:
                        subtitleButton.setTag(i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Copies trackSelector.e() into trackSelectorParameters, so each pick in TrackClickListener
     * starts from the selector's latest parameters. After releasePlayer has cleared trackSelector
     * it does nothing.
     */
    final void loadTrackInfo () {
        if (trackSelector != null)
            trackSelectorParameters = trackSelector.e();
    }

    /**
     * Releases the player and removes pending timers. On the BACK path releasePlayer has already
     * set exoPlayer to null, so for EXO the second call does nothing.
     */
    @Override
    protected void onDestroy () {
        super.onDestroy();
        Log.v("XCIPTV_TAG", "onDestroy()...");

        this.releasePlayer();
        this.cancelCallbacks();
    }

    /**
     * Long-press of DPAD_CENTER is caught here, before onKeyUp, by consuming its ACTION_DOWN and
     * opening the favourites panel: TV shows the add button, FAV hides it and focuses cancel.
     * Short presses and every other key go to the default dispatch and then to onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {

        if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && e.getAction() == KeyEvent.ACTION_DOWN) {
            if (e.isLongPress()) {
                Log.d("XCIPTV_TAG","LOng pres Down time is" + e.getDownTime());
                Log.d("XCIPTV_TAG", "Inside long press of Dpad center event");
                if (Config.contentType.equals("TV")) {
                    addFavButton.setVisibility(View.VISIBLE);
                    toggleFavPanel();
                }
                if (Config.contentType.equals("FAV")) {
                    cancelFavButton.requestFocus();
                    addFavButton.setVisibility(View.GONE);
                    toggleFavPanel();
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(e);
    }

    /**
     * Sets the screen up for one stream in this order: fixed font scale, views, extras, engine
     * choice and start, channel and category JSON, the side list, the timers and finally the click
     * listeners. IJK playback starts in here; EXO playback starts in onResume.
     */
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the inflated layout already uses the fixed font scale.
        applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_play_stream);

        preferences = context.getSharedPreferences(Config.prefsName, Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        database = new StreamDatabase(this);
        channelStore = new WatchHistory(context);
        // One WatchHistory object serves as both channelStore (favourites) and playbackHistory
        // (resume positions).
        playbackHistory = channelStore;
        userAccount = database.getAccount(Config.accountId);

        // Screen width sizes the side list below and sets its slide distance in toggleSideList.
        DisplayMetrics dimension = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimension);
        screenHeight = dimension.heightPixels;
        screenWidth = dimension.widthPixels;

        panelState = "0";
        channelPosition = 0;
        announceIntervalMinutes = "1";
        announceDisappearMinutes = "1";
        gestureDetector = new GestureDetector(this, new PlayerGestureListener());
        // The same pattern formats lastCheckTime and parses it back in checkSleepTime, so the two
        // must stay in step.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = context.getResources().getDisplayMetrics().density;

        catNameText = findViewById(R.id.txt_cat_name_player);
        // Shows the category name given by Config.CAT_NAME until the first TvGetChannelsList
        // replaces it with the category key.
        catNameText.setText(Config.CAT_NAME.toUpperCase());

        fastForwardText = findViewById(R.id.txt_fastforward);
        fastForwardText.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        audioVolumeSeekBar = findViewById(R.id.seekBar_audio_volume);
        // Both volume bars run 0 to 100, the same percent scale stored under last_volume.
        audioVolumeSeekBar.setMax(100);
        videoVolumeSeekBar = findViewById(R.id.seekBar_video_volume);
        videoVolumeSeekBar.setMax(100);

        addFavButton = findViewById(R.id.btn_add_fav_player);
        epgButton = findViewById(R.id.btn_epg_player);
        addFavButton.setFocusable(true);
        cancelFavButton = findViewById(R.id.btn_cancel_fav_player);
        addFavLayout = findViewById(R.id.layout_add_fav_player);
        addFavLayout.setVisibility(View.GONE);

        sideListLayout = findViewById(R.id.layout_side_list_player);
        topLayerLayout = findViewById(R.id.layout_player_top_layer);
        topLayerLayout.setOnTouchListener(topLayerTouchListener);
        topLayerLayout.setFocusable(true);
        announceLayout = findViewById(R.id.layout_ann_player);
        audioSeekHolder = findViewById(R.id.layout_seekbar_holder);
        audioSeekHolder.setVisibility(View.GONE);
        videoSeekHolder = findViewById(R.id.layout_seekbar_holder_video);
        videoSeekHolder.setVisibility(View.GONE);
        announceText = findViewById(R.id.txt_announce_player);
        announceText.setSelected(true);

        channelListView = findViewById(R.id.listview_ch);


        catUpDownButton = findViewById(R.id.btn_cat_up_down);
        playButton = findViewById(R.id.btn_p_play);
        forwardButton = findViewById(R.id.btn_p_forward);
        rewindButton = findViewById(R.id.btn_p_rewind);
        zoomButton = findViewById(R.id.btn_p_zoom);
        subtitleButton = findViewById(R.id.btn_p_sub);
        audioButton = findViewById(R.id.btn_p_audio);
        videoTrackButton = findViewById(R.id.btn_p_video);


        leftCatButton = findViewById(R.id.btn_left_cat);
        rightCatButton = findViewById(R.id.btn_right_cat);
        catUpDownButton.setFocusable(true);
        leftCatButton.setFocusable(false);
        rightCatButton.setFocusable(false);

        catUpDownButton.setOnFocusChangeListener(new CatButtonFocusListener(this));

        infoLayout = findViewById(R.id.layout_info);
        mediaControlLayout = findViewById(R.id.layout_mediacontrol);
        startTimeText = findViewById(R.id.txt_start_time);
        endTimeText = findViewById(R.id.txt_end_time);
        programNameText = findViewById(R.id.txt_program_name);
        programDescText = findViewById(R.id.txt_program_desc);
        videoSeekBar = findViewById(R.id.seekbar_video);

        // Playback starts right away, so the button starts by offering pause.
        playButton.setBackgroundResource(R.drawable.btn_player_pause);

        mediaControlLayout.setVisibility(View.GONE);

        // The side list is 30% of the screen wide; for a 1280 px screen that is 384 px.
        FrameLayout.LayoutParams sideListParams = (FrameLayout.LayoutParams)sideListLayout.getLayoutParams();
        sideListParams.width = (int) (screenWidth * 0.3);

        sideListLayout.setLayoutParams(sideListParams);

        Bundle bundle = getIntent().getExtras();
        channelName = bundle.getString("name");
        streamUrl = bundle.getString("streamurl");
        streamId = bundle.getString("stream_id");
        directSource = bundle.getString("direct_source");

        // FILME and SERIES have no side list and show the seek controls; every other type hides
        // the seek controls and keeps the list.
        if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

            programDescription = bundle.getString("program_desc");
            // Read before IJK starts playing below, which looks up the series' saved position.
            if (Config.contentType.equals("SERIES"))
                seriesId = bundle.getString("id");
            sideListLayout.setVisibility(View.GONE);
            showMediaControls();
        } else {

            hideSeekControls();
        }

        programNameText.setText(channelName);
        // The "position" extra must be present and numeric: Integer.parseInt throws
        // NumberFormatException on null or other text.
        channelPosition = Integer.parseInt(bundle.getString("position"));

        audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Without a whichplayer preference, Config.playerType keeps whatever value it already had;
        // any stored value other than "IJK" selects EXO.
        if (preferences.contains("whichplayer")) {

            if (preferences.getString("whichplayer",null).equals("IJK")) {

                Config.playerType="IJK";
            } else {

                Config.playerType="EXO";
            }

        }

        ijkPlayer = findViewById(R.id.player);
        playerView = findViewById(R.id.player_view);

        // setupLiveStream attaches the prepared and error listeners before playIjkStream starts,
        // so the first failure already shows STREAM_ERROR.
        if (Config.playerType.equals("IJK")) {

            resizeMode = Config.resizeMode;
            playerView.setVisibility(View.GONE);
            ijkPlayer.getControl().setIMediaPlayerControl(null);
            setupLiveStream();
            playIjkStream(streamUrl);
        } else {

            ijkPlayer.setVisibility(View.GONE);
            playerView.setUseController(false);

            String resizeName;

            // An absent video_resize and any unrecognised name both give mode 3.
            if (preferences.contains("video_resize")) {

                resizeName = preferences.getString("video_resize", null);
            } else {

                resizeName = "RESIZE_MODE_FILL";
            }

            // resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom
            if (resizeName.equals("RESIZE_MODE_FILL")) {

                playerView.setResizeMode(3);
            } else if (resizeName.equals("RESIZE_MODE_FIT")) {

                playerView.setResizeMode(0);
            } else if (resizeName.equals("RESIZE_MODE_FIXED_WIDTH")) {

                playerView.setResizeMode(1);
            } else if (resizeName.equals("RESIZE_MODE_FIXED_HEIGHT")) {

                playerView.setResizeMode(2);
            } else if (resizeName.equals("RESIZE_MODE_ZOOM")) {

                playerView.setResizeMode(4);
            } else {

                playerView.setResizeMode(3);
            }

            // httpSource has to exist before onResume calls playExoStream, because the data
            // source factory there wraps it.
            initHttpSource();
        }

        Intent intent = getIntent();

        // TV and FAV receive the list pre-filtered to the current category (c_array_filtered);
        // RADIO, CATCHUP and SERIES receive c_array. A parse failure leaves channelJsonArray null.
        if ((Config.contentType.equals("TV")) || Config.contentType.equals("FAV")) {

            channelJsonText = intent.getStringExtra("c_array_filtered");
            try {

                channelJsonArray = new JSONArray(channelJsonText);
            } catch (final JSONException e) {

                e.printStackTrace();
            }
        } else if (Config.contentType.equals("RADIO") || Config.contentType.equals("CATCHUP")) {

            channelJsonText = intent.getStringExtra("c_array");
            try {

                channelJsonArray = new JSONArray(channelJsonText);
            } catch (final JSONException e) {

                e.printStackTrace();
            }

        } else if (Config.contentType.equals("SERIES")) {

            channelJsonText = intent.getStringExtra("c_array");
            try {

                channelJsonArray = new JSONArray(channelJsonText);
            } catch (final JSONException e) {

                e.printStackTrace();
            }

            // One upper-cased title per SERIES entry; an entry without "title" leaves its slot
            // null.
            categoryNames = new String[channelJsonArray.length()];
            for (int i = 0; i < channelJsonArray.length(); i++) {

                try {

                    JSONObject json = channelJsonArray.getJSONObject(i);
                    categoryNames[i] = json.getString("title").toUpperCase();
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }

        // Only TV and FAV get the 60 s refresher, so only they get the list reload and the sleep
        // check it runs.
        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {

            categoryRefreshHandler = new Handler();
            channelRefresher = new ChannelRefreshRunnable(this);
            // First run is 60 000 ms from now; the runnable then re-posts itself on the same
            // handler each time.
            categoryRefreshHandler.postDelayed(channelRefresher, 60000);

            String categories = intent.getStringExtra("category_list");
            try {

                categoryJsonArray = new JSONArray(categories);
                // Both arrays have one slot per category; an entry lacking either key leaves that
                // slot null in both arrays from that key on.
                categoryIds = new String[categoryJsonArray.length()];
                categoryKeys = new String[categoryJsonArray.length()];
                for (int i = 0; i < categoryJsonArray.length(); i++) {

                    try {

                        JSONObject json = categoryJsonArray.getJSONObject(i);
                        categoryKeys[i] = json.getString("category_name");
                        categoryIds[i] = json.getString("category_id");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            } catch (final JSONException e) {

                e.printStackTrace();
            }

            // An exact, case-sensitive match against the category names; List.indexOf gives -1
            // when no key equals Config.CAT_NAME.
            categoryPosition = Arrays.asList(categoryKeys).indexOf(Config.CAT_NAME);

            Log.d("XCIPTV_TAG", "-------------------"+categoryPosition);
            Log.d("XCIPTV_TAG", "----------Config.CAT_NAME--------"+Config.CAT_NAME);
        }

        // addFavLayout was set GONE above, so isShown is false and toggleSideList always runs
        // here, moving the list according to where it starts.
        if (!addFavLayout.isShown()) {

            toggleSideList();
        }

        // The banner is transparent until a poll brings an ACTIVE announcement.
        announceLayout.setAlpha(0.0f);

        // When messages are on, the first announcement poll runs announceIntervalMinutes later
        // ("1" gives 60 000 ms), and the important-message check starts at once.
        if (Config.messagesOff.equals("no")) {

            announceHandler = new Handler();
            announcementRefresher = new AnnouncementPollRunnable(this);
            announceHandler.postDelayed(announcementRefresher, Integer.parseInt(announceIntervalMinutes)* 60000);
            new ImportantMessageLoader().execute();
        }

        addFavButton.setOnClickListener(new FavAddClickListener(this));
        epgButton.setOnClickListener(new EpgClickListener(this));
        cancelFavButton.setOnClickListener(new FavCancelClickListener(this));
        zoomButton.setOnClickListener(new ZoomClickListener(this));

        // The track buttons show only under EXO, but their listeners are attached for both
        // engines; under IJK the buttons keep null tags.
        if (Config.playerType.equals("EXO")) {

            subtitleButton.setVisibility(View.VISIBLE);
            videoTrackButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.VISIBLE);
        } else {

            subtitleButton.setVisibility(View.GONE);
            videoTrackButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
        }
        subtitleButton.setOnClickListener(new SubClickListener(this));
        videoTrackButton.setOnClickListener(new VideoTrackClickListener(this));
        audioButton.setOnClickListener(new AudioTrackClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));
        rewindButton.setOnClickListener(new RewindClickListener(this));
        forwardButton.setOnLongClickListener(new ForwardLongClickListener(this));
        rewindButton.setOnLongClickListener(new RewindLongClickListener(this));
        playButton.setOnClickListener(new PlayClickListener(this));
        leftCatButton.setOnClickListener(new LeftCatClickListener(this));
        rightCatButton.setOnClickListener(new RightCatClickListener(this));
        videoSeekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));

        audioVolumeSeekBar.setFocusable(true);
        audioVolumeSeekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
        videoVolumeSeekBar.setOnSeekBarChangeListener(new VideoVolumeSeekBarListener(this));

        // Loads the channels of categoryPosition at once; the result replaces the channelJsonArray
        // parsed from the intent.
        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV"))
            new TvGetChannelsList().execute();

    }

    /**
     * Each engine is paused only if it was created; under IJK exoPlayer stays null and is skipped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ijkPlayer != null) {
            ijkPlayer.pause();
        }
        if (exoPlayer != null) {
            pausePlayer();
        }
    }

    /**
     * EXO with FILME or SERIES continues an existing player. Every other EXO case, including the
     * first resume after onCreate when exoPlayer is still null, goes through playExoStream, which
     * rebuilds the player from streamUrl.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Config.playerType.equals("IJK")) {
            if (ijkPlayer != null) {
                ijkPlayer.resume();
            }
        } else if (exoPlayer != null && (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES"))) {
            resumePlayer();
        } else {
            playExoStream(streamUrl);
        }
        playButton.setBackgroundResource(R.drawable.btn_player_pause);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("XCIPTV_TAG", "onStart()...");
    }

    @Override
    protected void onStop() {
        // Shows the play icon while stopped; onResume puts the pause icon back.
        super.onStop();
        Log.v("XCIPTV_TAG", "onStop()...");
        playButton.setBackgroundResource(R.drawable.btn_player_play);
    }

    /**
     * Starts url on the IJK view and restarts the sleep timer. TV and FAV then request the guide.
     * FILME and SERIES look up a saved position under the tag "IJK" and, if one is above 0, offer
     * to resume while playback goes on; the seek bar refresh starts in both cases.
     */
    public void playIjkStream (String url) {

        Log.d("XCIPTV_TAG", "IJKPlayerPlayStream");
        lastCheckTime = dateFormat.format(new Date());
        ijkPlayer.play(url);

        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {

            programDescText.setText("TV Guide is not available for this Channel.");
            fetchShortEpg();
        } else if (Config.contentType.equals("FILME")) {

            programDescText.setText(programDescription);
            // Key is accountId-streamId; account 7 and stream 1234 give "7-1234". It must match
            // the key saveWatchPosition writes.
            resumePosition = playbackHistory.getPosition(userAccount.getId() + "-" + streamId, "IJK");
            if (resumePosition > 0) {

                showResumeDialog();
            }
            startSeekbarUpdater();
        } else if (Config.contentType.equals("SERIES")) {

            programDescText.setText(programDescription);
            resumePosition = playbackHistory.getPosition(userAccount.getId() + "-" + seriesId, "IJK");
            if (resumePosition > 0) {

                showResumeDialog();
            }
            startSeekbarUpdater();
        }
    }

    /**
     * Builds a new EXO player for url. releasePlayer runs first, so a channel change never leaves
     * two players. It needs httpSource from initHttpSource, and dataSourceFactory is set before
     * buildMediaSource reads it.
     */
    public void playExoStream (String url) {

        Log.d("XCIPTV_TAG", "EXOPlayerPlayStream");
        releasePlayer();
        lastCheckTime = dateFormat.format(new Date());

        if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {
            programDescText.setText(programDescription);
        } else {

            programDescText.setText("TV Guide is not available for this Channel.");
        }

        playWhenReady = true;

        // The data source factory wraps the shared httpSource; every source built in
        // buildMediaSource reads this field.
        dataSourceFactory = new b.d.a.a.l.s(this, httpSource);
        eventLogger = new b.d.a.a.P.b_2();

        // The "abr_algorithm" extra: absent or "default" and "random" each choose a factory. Any
        // other value shows a toast and finishes the activity before any player is built.
        String abrAlgorithm = getIntent().getStringExtra("abr_algorithm");
        b.d.a.a.k.l.a_2 trackSelectionFactory;
        if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {

            trackSelectionFactory = new b.d.a.a.k.a_2.a_3(transferListener);
        } else if ("random".equals(abrAlgorithm)) {

            trackSelectionFactory = new b.d.a.a.k.j.a_2();
        } else {

            showToast("Unrecognized ABR algorithm");
            finish();
            return;
        }

        // FILME and SERIES keep a parameters object in trackSelectorParameters for the track
        // dialog; live types use a separate factory held in adaptiveTrackSelectionFactory.
        if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

            trackSelectorParameters = new b.d.a.a.k.e.d_2().a();
            trackSelector = new b.d.a.a.k.e(trackSelectionFactory);
            trackSelector.a(trackSelectorParameters);
            trackGroups = null;
        } else {

            adaptiveTrackSelectionFactory = new b.d.a.a.k.a_2.a_3();
            trackSelector = new b.d.a.a.k.e(adaptiveTrackSelectionFactory);
        }

        g_2.a_2 builder = new g_2.a_2();
        builder.a(32768,
                65536,
                5120,
                5120
        );

        g_2 loadControl = builder.a();
        renderersFactory = new i_2(this, 1);
        exoPlayer = l_2.a(context, renderersFactory, trackSelector, loadControl);
        exoPlayer.a(new PlayerPreparedListener(this));
        playerView.setPlayer(exoPlayer);

        // The local mediaSource shadows the field; the field keeps the wrapped source that is
        // handed to the player.
        Uri uri = Uri.parse(url);

        b.d.a.a.i.B mediaSource = buildMediaSource(uri);
        this.mediaSource = new b.d.a.a.i.z(mediaSource);
        exoPlayer.a(this.mediaSource);

        final int volumeProgress;
        final float volume;
        // last_volume holds a percent as text, written by the volume keys and bars; without it 50
        // is used. "70" gives progress 70 and volume 0.7f.
        String last_vol = preferences.getString("last_volume", null);

        if (preferences.getString("last_volume", null) == null) {

            volumeProgress = 50;
            volume = 0.5f;
        } else {

            volumeProgress = Integer.parseInt(last_vol);
            volume = volumeProgress/100f;
        }

        exoPlayer.a(volume);
        audioVolumeSeekBar.setProgress(volumeProgress);

        exoPlayer.c(playWhenReady);

        // Same branching as in playIjkStream, but a saved position pauses playback before the
        // dialog, and both dialog buttons start it again.
        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {

            programDescText.setText("TV Guide is not available for this Channel.");
            fetchShortEpg();
        } else if (Config.contentType.equals("FILME")) {

            programDescText.setText(programDescription);
            resumePosition = playbackHistory.getPosition(userAccount.getId() + "-" + streamId, "EXO");
            if (resumePosition > 0) {

                pausePlayer();
                showResumeDialog();
            }
            startSeekbarUpdater();
        } else if (Config.contentType.equals("SERIES")) {

            programDescText.setText(programDescription);
            resumePosition = playbackHistory.getPosition(userAccount.getId() + "-" + seriesId, "EXO");
            if (resumePosition > 0) {

                pausePlayer();
                showResumeDialog();
            }
            startSeekbarUpdater();
        }
    }


    /**
     * true attaches the shared transferListener and false passes null; buildMediaSource asks for
     * false in its SS and DASH branches.
     */
    private b.d.a.a.l.k.a_2 createHttpDataSourceFactory(boolean setSuccessListener) {
        return httpDataSourceFactory(setSuccessListener ? transferListener : null);
    }

    /**
     * The wrapper and the factory inside it both receive the same listener, which may be null.
     */
    private b.d.a.a.l.k.a_2 httpDataSourceFactory(b.d.a.a.l.q listener) {
        return new b.d.a.a.l.s(context, listener, buildHttpDataSourceFactory(listener));
    }

    private b.d.a.a.l.y.b_2 buildHttpDataSourceFactory(b.d.a.a.l.q listener) {
        return new b.d.a.a.l.u(b.d.a.a.m.K.a(context, Config.userAgentName), listener);
    }

    /**
     * Schedules the next announcement poll. AnnouncementLoader's onPostExecute calls this again,
     * so polls repeat every announceIntervalMinutes; "5" gives 300 000 ms.
     */
    private void scheduleAnnouncement() {

        announceIntervalHandler = new Handler();
        announcementIntervalRefresher = new AnnouncementIntervalRunnable(this);
        announceIntervalHandler.postDelayed(announcementIntervalRefresher, Integer.parseInt(announceIntervalMinutes) * 60000);
    }

    /**
     * announceDisappearMinutes starts at "1" and keeps its last value when a reply lacks it.
     * Integer.parseInt throws on non-numeric text from the server.
     */
    private void scheduleAnnouncementHide() {

        // A "disappear" of "1" hides the banner 60 000 ms after each reply.
        announceHideHandler = new Handler();
        announcementHider = new AnnouncementHideRunnable(this);
        announceHideHandler.postDelayed(announcementHider, Integer.parseInt(announceDisappearMinutes) * 60000);
    }

    /**
     * Called once in onCreate before the first play: the prepared listener hides the spinner, and
     * the error listener shows STREAM_ERROR.
     */
    private void setupLiveStream() {

        ijkPlayer.setLive(true);
        ijkPlayer.setOnPreparedListener(new IjkPreparedListener(this)).setOnErrorListener(new IjkErrorListener(this));
    }

    /**
     * "Resume" seeks to resumePosition and "From start" leaves playback where it is. Under EXO
     * both restart playback, because playExoStream paused it before showing this.
     */
    private void showResumeDialog() {

        LayoutInflater li = LayoutInflater.from(context);
        final View dialogView = li.inflate(R.layout.xciptv_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        final ColorDrawable zeroDrawable = new ColorDrawable(Color.parseColor("#4f000000"));

        dialog.getWindow().setBackgroundDrawable(zeroDrawable);
        dialog.setView(dialogView);

        final TextView textView = dialogView.findViewById(R.id.txt_title_xd);
        textView.setText(context.getString(R.string.xc_resume_playback));

        Button yes = dialogView.findViewById(R.id.button_yes);
        yes.setText(context.getString(R.string.xc_resume));
        // Each listener keeps the dialog so it can dismiss it.
        yes.setOnClickListener(new ResumeYesListener(this, dialog));

        Button no = dialogView.findViewById(R.id.button_no);
        no.setText(context.getString(R.string.xc_from_start));
        no.setOnClickListener(new ResumeNoListener(this, dialog));

        dialog.show();
    }

    /**
     * Shows message with one OK button that only dismisses the dialog; both engines' error
     * listeners use it.
     */
    private void showSingleButtonDialog (String message) {
        LayoutInflater li = LayoutInflater.from(context);
        final View dialogView = li.inflate(R.layout.xcip_dialog_single_btn, null);

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        final ColorDrawable zeroDrawable = new ColorDrawable(Color.parseColor("#4f000000"));

        dialog.getWindow().setBackgroundDrawable(zeroDrawable);
        dialog.setView(dialogView);

        final TextView textView = dialogView.findViewById(R.id.txt_title_xd);
        textView.setText(message);

        Button yes = dialogView.findViewById(R.id.button_yes);
        yes.setText(context.getString(R.string.xc_ok));
        yes.setOnClickListener(new DialogOkListener(this, dialog));

        dialog.show();
    }


    /**
     * Hides both volume bars 5 s from now and gives focus back to the top layer.
     */
    final void scheduleOverlayHide() {

        topLayerFocusHandler = new Handler();
        overlayHider = new OverlayHideRunnable(this);
        topLayerFocusHandler.postDelayed(overlayHider, 5000);
        // Focus goes to the top layer at once, not when the bars hide.
        topLayerLayout.requestFocus();
    }

    /**
     * Releases only the engine named by Config.playerType. For EXO the player and the objects
     * built with it become null, so the later null checks in onPause, updateTrackButtons and
     * SeekBarUpdateRunnable skip them, and the next playExoStream rebuilds everything.
     */
    private void releasePlayer() {

        if (Config.playerType.equals("IJK")) {
            if (ijkPlayer != null)
                ijkPlayer.release();
        } else if (exoPlayer != null) {

            Log.d("XCIPTV_TAG","Release Player");
            // Recorded from the old player; playExoStream sets it to true again before any use.
            playWhenReady = exoPlayer.f();
            exoPlayer.w();
            exoPlayer = null;
            trackSelector = null;
            dataSourceFactory = null;
            adaptiveTrackSelectionFactory = null;
            eventLogger = null;
            renderersFactory = null;
        }
    }

    /**
     * Picks a source builder from the type that b.d.a.a.m.K.d derives from the URL's last path
     * segment. Every branch reads dataSourceFactory, so it must be set first. A type outside 0 to
     * 3 throws IllegalStateException out of playExoStream.
     */
    private b.d.a.a.i.B buildMediaSource(Uri uri) {

        // These extractor settings are used only by the type 3 branch, and factory below only by
        // the HLS branch.
        e_2 extractorsFactory = new e_2();
        extractorsFactory.a(1);
        extractorsFactory.b(8);
        extractorsFactory.b(1);

        b.d.a.a.i.d.e factory = new b.d.a.a.i.d.e(1);
        // content type: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other
        int type = b.d.a.a.m.K.d(uri.getLastPathSegment());

        switch (type) {
            case 1:
                Log.d("XCIPTV_TAG","------------------------TYPE_SS");
                return new b.d.a.a.i.e.f.a_2(
                        new b.d.a.a.i.e.b_2.a_2(dataSourceFactory),
                        createHttpDataSourceFactory(false)).a(uri);
            case 0:
                Log.d("XCIPTV_TAG","------------------------TYPE_DASH");
                return new b.d.a.a.i.c.g.c_2(
                        new b.d.a.a.i.c.j.a_2(dataSourceFactory),
                        createHttpDataSourceFactory(false)).a(uri);
            case 2:
                Log.d("XCIPTV_TAG","------------------------TYPE_HLS");
                b.d.a.a.i.d.m.a_2 mediaSource = new b.d.a.a.i.d.m.a_2(dataSourceFactory);
                mediaSource.a(factory);
                return mediaSource.a(uri);
            case 3:
                Log.d("XCIPTV_TAG","------------------------TYPE_OTHER");
                b.d.a.a.i.x.a_2 mediaSourceHttp = new b.d.a.a.i.x.a_2(dataSourceFactory);
                mediaSourceHttp.a(extractorsFactory);
                return mediaSourceHttp.a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Built once in onCreate for EXO and reused by every playExoStream as the base of its data
     * source factory; the user agent is Config.userAgentName.
     */
    public void initHttpSource() {

        httpSource = new b.d.a.a.l.u(Config.userAgentName, null, 8000, 8000, true);
    }

    /**
     * Pins the font scale to 1 and sets scaledDensity equal to density, so text sizes follow the
     * display density and ignore the system font-size setting; density 2.0 gives scaledDensity 2.0
     * even with larger system text.
     */
    public void applyFontScale(Configuration configuration) {

        configuration.fontScale = 1f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Remote keys act on release. Each of the six handled keys returns true, so none falls through
     * to the default handling. What a key does depends on Config.contentType, panelState, the
     * favourites panel and, for LEFT/RIGHT, catFocusState.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:

                Log.i("XCIPTV_TAG", "KEYCODE_DPAD_CENTER Pressed ---  ");

                // Only TV toggles the list, and not while the favourites panel is open. The
                // release of a long press that just opened the panel also arrives here and must
                // not toggle the list as well. FAV presses are consumed and do nothing.
                if (Config.contentType.equals("TV") && !addFavLayout.isShown()) {
                    toggleSideList();
                } else if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

                    // FILME and SERIES show the controls, focus play after layout, and hide the
                    // controls again 10 s later.
                    mediaControlLayout.setVisibility(View.VISIBLE);
                    waitForLayout();
                    scheduleHideControls();
                    playButton.requestFocus();
                }

                return true;

            // With the favourites panel open, BACK closes it; with the list out, it closes the
            // list; otherwise it saves the position, stops timers and player, and finishes.
            // cancelCallbacks runs before finish, so no queued runnable runs against the released
            // player.
            case KeyEvent.KEYCODE_BACK:

                Log.d("XCIPTV_TAG", "BACK button pressed");
                if (!addFavLayout.isShown()) {
                    if (panelState.equals("1")) {

                        toggleSideList();
                    } else {

                        // Runs for every content type; saveWatchPosition picks its key from
                        // Config.contentType.
                        saveWatchPosition();
                        cancelCallbacks();
                        releasePlayer();
                        finish();
                    }
                } else {

                    toggleFavPanel();
                }

                return true;

            case KeyEvent.KEYCODE_DPAD_UP:

                Log.d("XCIPTV_TAG", String.valueOf(channelPosition));
                // TV and FAV step to the previous channel with the list closed, stopping at index
                // 0. FILME and SERIES use the key for volume instead.
                if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {
                    if (channelPosition > 0 && panelState.equals("0")) {

                        channelPosition--;

                        try {
                            channelName = channelJsonArray.getJSONObject(channelPosition).getString("name");
                            streamId = channelJsonArray.getJSONObject(channelPosition).getString("stream_id");
                            // An empty direct_source means the account's server serves the
                            // channel: server/live/user/password/streamId.format, with server,
                            // user and password URL-encoded and the format taken from
                            // streamFormat. Stream 1234 with format ts ends in "/1234.ts".
                            // Otherwise direct_source is used as the URL itself.
                            if (channelJsonArray.getJSONObject(channelPosition).getString("direct_source").equals("")) {

                                directSource = "no";
                                streamUrl = UrlEncoder.encode(userAccount.getServerUrl()) + "/live/" + UrlEncoder.encode(userAccount.getUsername()) + "/" + UrlEncoder.encode(userAccount.getPassword()) + "/" + streamId + "." + preferences.getString("streamFormat", null);
                            } else {

                                directSource = "yes";
                                streamUrl = channelJsonArray.getJSONObject(channelPosition).getString("direct_source");
                            }

                            // Plays through the active engine; under EXO the current player is
                            // released and rebuilt.
                            if (Config.playerType.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {

                                playExoStream(streamUrl);
                            }
                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                } else if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

                    // FILME and SERIES use UP/DOWN for volume. IJK steps the system music stream
                    // with flags 0, so no system volume panel appears. EXO steps savedVolume and
                    // shows the video volume bar.
                    if (Config.playerType.equals("IJK")) {

                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    } else {

                        savedVolume = exoPlayer.v();
                        videoVolumeSeekBar.setProgress((int) (savedVolume * 100));
                        videoSeekHolder.setVisibility(View.VISIBLE);
                        // Raises only from below 1.0: 0.5 becomes 0.6, shown as progress 60 and
                        // stored as "60".
                        if (savedVolume < 1.0f){

                            savedVolume = savedVolume + 0.1f;
                            exoPlayer.a(savedVolume);
                            videoVolumeSeekBar.setProgress((int) (savedVolume * 100));
                            preferencesEditor.putString("last_volume", String.valueOf((int) (savedVolume * 100)));
                            preferencesEditor.commit();
                        }
                        Log.d("XCIPTV_TAG", String.valueOf(savedVolume));
                    }
                }
                Log.d("XCIPTV_TAG", "UP button pressed");
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                Log.d("Current Position: ", String.valueOf(channelPosition));
                if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {
                    // Stops at the last index, length - 1, and acts only with the list closed;
                    // with a 10-channel list, position 9 stays 9.
                    if (channelPosition < channelJsonArray.length() - 1 && panelState.equals("0")) {

                        channelPosition++;

                        try {
                            channelName = channelJsonArray.getJSONObject(channelPosition).getString("name");
                            streamId = channelJsonArray.getJSONObject(channelPosition).getString("stream_id");
                            if (channelJsonArray.getJSONObject(channelPosition).getString("direct_source").equals("")) {

                                directSource = "no";
                                streamUrl = UrlEncoder.encode(userAccount.getServerUrl()) + "/live/" + UrlEncoder.encode(userAccount.getUsername()) + "/" + UrlEncoder.encode(userAccount.getPassword()) + "/" + streamId + "." + preferences.getString("streamFormat", null);
                            } else {

                                directSource = "yes";
                                streamUrl = channelJsonArray.getJSONObject(channelPosition).getString("direct_source");
                            }

                            if (Config.playerType.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {

                                playExoStream(streamUrl);
                            }
                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                } else if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

                    if (Config.playerType.equals("IJK")) {

                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    } else {

                        savedVolume = exoPlayer.v();
                        videoVolumeSeekBar.setProgress((int) (savedVolume * 100));
                        videoSeekHolder.setVisibility(View.VISIBLE);
                        // Lowers only from above 0 and clamps at 0: 0.05 becomes 0.0, stored as
                        // "0".
                        if (savedVolume > 0.0f) {

                            savedVolume = Math.max(0.0f, savedVolume - 0.1f);
                            exoPlayer.a(savedVolume);
                            videoVolumeSeekBar.setProgress((int) (savedVolume * 100));
                            preferencesEditor.putString("last_volume", String.valueOf((int) (savedVolume * 100)));
                            preferencesEditor.commit();
                        }
                        Log.d("XCIPTV_TAG", String.valueOf(savedVolume));
                    }
                }
                Log.d("XCIPTV_TAG", "DOWN button pressed");
                return true;

            // With the category button focused, LEFT first moves to the previous category; volume
            // then steps down too. Category changes need the list out (panelState "1") while the
            // EXO volume step needs it closed, so under EXO one press does at most one of the two.
            case KeyEvent.KEYCODE_DPAD_LEFT:

                Log.d("XCIPTV_TAG", "LEFT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catFocusState);
                if (catFocusState.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    previousCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---LEFT--btn_cat_up_down is not focused-");
                }

                // IJK lowers the system music stream for every content type and panel state.
                if (Config.playerType.equals("IJK")) {

                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                } else {

                    // EXO changes volume here only for TV/FAV with the favourites panel closed and
                    // the list hidden.
                    if ((Config.contentType.equals("TV") || Config.contentType.equals("FAV")) && !addFavLayout.isShown()) {

                        if (panelState.equals("0")) {

                            savedVolume = exoPlayer.v();
                            audioVolumeSeekBar.setProgress((int) (savedVolume * 100));
                            audioSeekHolder.setVisibility(View.VISIBLE);
                            if (savedVolume>0.0f) {

                                savedVolume = Math.max(0.0f, savedVolume - 0.1f);
                                exoPlayer.a(savedVolume);
                                audioVolumeSeekBar.setProgress((int) (savedVolume * 100));
                                preferencesEditor.putString("last_volume", String.valueOf((int) (savedVolume * 100)));
                                preferencesEditor.commit();
                            }
                            Log.d("XCIPTV_TAG", String.valueOf(savedVolume));
                        }
                    }
                }
                return true;

            // Mirror of LEFT: next category, then a volume step up under the same conditions,
            // which for EXO happens only while savedVolume is below 1.0.
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                Log.d("XCIPTV_TAG", "RIGHT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catFocusState);
                if (catFocusState.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    nextCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---RIGHT--btn_cat_up_down is not focused-");
                }

                if (Config.playerType.equals("IJK")) {

                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {

                    if ((Config.contentType.equals("TV") || Config.contentType.equals("FAV")) && !addFavLayout.isShown()) {

                        if (panelState.equals("0")) {

                            savedVolume = exoPlayer.v();
                            audioVolumeSeekBar.setProgress((int) (savedVolume * 100));
                            audioSeekHolder.setVisibility(View.VISIBLE);
                            if (savedVolume < 1.0f){

                                savedVolume = savedVolume + 0.1f;
                                exoPlayer.a(savedVolume);
                                audioVolumeSeekBar.setProgress((int) (savedVolume * 100));
                                preferencesEditor.putString("last_volume", String.valueOf((int) (savedVolume * 100)));
                                preferencesEditor.commit();
                            }
                            Log.d("XCIPTV_TAG",String.valueOf(savedVolume));
                        }
                    }
                }
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Flips the favourites panel and moves focus into it (add button) or back to the channel list.
     * BACK, the panel's buttons, the EPG button and both kinds of long press all go through here.
     */
    final void toggleFavPanel () {

        if (addFavLayout.isShown()) {

            addFavLayout.setVisibility(View.GONE);
            channelListView.requestFocus();
        } else {

            addFavLayout.setVisibility(View.VISIBLE);
            addFavButton.requestFocus();
        }
    }

    private void showMediaControls() {

        Log.d("XCIPTV_TAG", "showMediaControllerAndSeekBar------called-----.");
        videoSeekBar.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        startTimeText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);
    }

    /**
     * The seek bar and times go GONE, but play, forward and rewind go INVISIBLE, which keeps their
     * space in the layout.
     */
    private void hideSeekControls() {

        videoSeekBar.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Callers must hold a non-null exoPlayer; onPause checks for null first. The getPlaybackState
     * result is not used.
     */
    final void pausePlayer() {

        exoPlayer.c(false);
        exoPlayer.getPlaybackState();
    }

    final void resumePlayer() {

        exoPlayer.c(true);
        exoPlayer.getPlaybackState();
    }

    /**
     * Delay 0 runs the first refresh on the next pass of the main loop; SeekBarUpdateRunnable then
     * re-posts itself every second.
     */
    private void startSeekbarUpdater () {

        Log.d("XCIPTV_TAG","Updating Seekbar");

        seekBarHandler = new Handler();
        seekbarUpdater = new SeekBarUpdateRunnable(this);
        seekBarHandler.postDelayed(seekbarUpdater, 0);
    }

    /**
     * Asks the account's server for the channel's guide with limit=2 and lets
     * GuideResponseListener fill programDescText. Server, user name and password are URL-encoded;
     * streamId is inserted as it is.
     */
    private void fetchShortEpg () {

        String url = UrlEncoder.encode(userAccount.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(userAccount.getUsername()) + "&password=" + UrlEncoder.encode(userAccount.getPassword()) + "&action=get_short_epg&stream_id=" + streamId + "&limit=2";
        Log.d("XCIPTV_TAG", "get_short_epg stream_id=" + streamId);
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new GuideResponseListener(this), new GuideErrorListener(this)));
    }

    /**
     * Restarts the 10 s countdown to hide the media controls and starts a 10 s one for the info
     * panel. Play clicks, seeks and bar drags all call this, so the controls stay up while the
     * user keeps using them.
     */
    final void scheduleHideControls() {

        Log.d("XCIPTV_TAG", "hideMediaControlview------called-----.");
        controlsVisible = false;
        scheduleHideInfo();

        // The old handler is emptied before its field is replaced; once replaced, its pending hide
        // could no longer be removed.
        if (controlsHider != null)
            mediaControlHideHandler.removeCallbacksAndMessages(null);

        mediaControlHideHandler = new Handler();
        controlsHider = new MediaControlHideRunnable(this);
        mediaControlHideHandler.postDelayed(controlsHider, 10000);
    }

    /**
     * Acts only for TV/FAV with the list out, and stops at the last category. A key containing
     * ADULT in any case, such as "Adult Movies", is not loaded while Config.parentalLock is
     * "locked". The list is emptied and the title shows the lock text, and channelJsonArray keeps
     * the previous category's channels. categoryPosition still advances, so the next press moves
     * past it.
     */
    final void nextCategory() {
        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {
            channelListView.requestFocus();
            if (panelState.equals("1")) {
                if (categoryPosition < categoryJsonArray.length() - 1) {
                    categoryPosition++;
                    // channelPosition is not reset, so after a load it indexes the new category's
                    // list.
                    if (categoryKeys[categoryPosition].toUpperCase().contains("ADULT") && Config.parentalLock.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");
                        catNameText.setText("Parental (Lock)");
                        channelListView.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {

                        new TvGetChannelsList().execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Mirror of nextCategory, stopping at index 0 and locking ADULT categories the same way.
     */
    final void previousCategory() {

        if (Config.contentType.equals("TV") || Config.contentType.equals("FAV")) {
            channelListView.requestFocus();
            if (panelState.equals("1")) {
                if (categoryPosition > 0) {
                    categoryPosition--;
                    if (categoryKeys[categoryPosition].toUpperCase().contains("ADULT") && Config.parentalLock.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");
                        catNameText.setText("Parental (Lock)");
                        channelListView.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {

                        new TvGetChannelsList().execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Keeps a position only inside the title: more than 15 s in and more than 15 s before the end;
     * otherwise any saved one is deleted, so the next start offers no resume. For a 600 000 ms
     * title, 10 000 deletes, 300 000 saves and 590 000 deletes. FILME keys on streamId and every
     * other type on seriesId; the tag names the engine, as in the lookups at start.
     */
    private void saveWatchPosition() {

        String key;
        if (Config.contentType.equals("FILME")) {
            key = userAccount.getId() + "-" + streamId;
        } else {
            key = userAccount.getId() + "-" + seriesId;
        }
        if (Config.playerType.equals("IJK")) {
            // Stored as text in milliseconds, the unit in which resumePosition is read back and
            // ResumeYesListener seeks.
            String position = String.valueOf(ijkPlayer.getCurrentPosition());

            if (Integer.parseInt(position) > 15000 && ijkPlayer.getCurrentPosition() < (ijkPlayer.getDuration() - 15000)) {
                playbackHistory.savePosition("IJK", key, position);
            } else {
                playbackHistory.deletePosition(key);
            }
        } else {
            String position = String.valueOf(exoPlayer.getCurrentPosition());

            if (Integer.parseInt(position) > 15000 && exoPlayer.getCurrentPosition() < (exoPlayer.getDuration() - 15000L)) {
                playbackHistory.savePosition("EXO", key, position);
            } else {
                playbackHistory.deletePosition(key);
            }
        }
    }


    private void showToast (String message) {

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Advances the given mode by one and wraps 5 to 0, so 3 becomes 4 and 5 becomes 0. The new
     * mode goes to the active engine's view, to Config.resizeMode, and to the video_resize
     * preference that onCreate reads for EXO. Values outside 0 to 5 change nothing.
     */
    private void cycleResizeMode (int resizeMode) {

        if (Config.playerType.equals("IJK")) {
            if (resizeMode >= 0 && resizeMode <= 5) {
                if (resizeMode == 5)
                    resizeMode = 0;
                else
                    resizeMode++;
                this.resizeMode = resizeMode;
                ijkPlayer.setScaleType(resizeMode);
            }
        } else {

            if (resizeMode >= 0 && resizeMode <= 5) {
                if (resizeMode == 5)
                    resizeMode = 0;
                else
                    resizeMode++;
                this.resizeMode = resizeMode;
                playerView.setResizeMode(resizeMode);
            }
        }

        // The parameter shadows the field; from here on it holds the new mode, and the branches
        // below store that.
        if (resizeMode == 0) {

            Config.resizeMode = 0;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIT");
            editor.apply();
            editor.commit();

        } else if (resizeMode == 1) {

            Config.resizeMode = 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIXED_WIDTH");
            editor.apply();
            editor.commit();

        } else if (resizeMode == 2) {

            Config.resizeMode = 2;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIXED_HEIGHT");
            editor.apply();
            editor.commit();

        }else if (resizeMode == 3) {

            Config.resizeMode = 3;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_FILL");
            editor.apply();
            editor.commit();

        }else if (resizeMode == 4) {

            Config.resizeMode = 4;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_ZOOM");
            editor.apply();
            editor.commit();

        } else if (resizeMode == 5) {

            Config.resizeMode = 5;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIXED_HEIGHT");
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Ends continuous seeking by hiding the hint and removing the pending ContinuousSeekRunnable.
     * Each forward or rewind tap calls it, as does any seek that reaches an end.
     */
    final void hideSeekHint() {
        fastForwardState = "no";
        fastForwardText.setVisibility(View.GONE);

        // fastForwardHandler is assigned only together with fastForwardRunnable, so it exists
        // whenever the runnable does.
        if (fastForwardRunnable != null)
            fastForwardHandler.removeCallbacks(fastForwardRunnable);

    }

    /**
     * Jumps time ms ahead, with the seek bar counting seconds. A jump past the end lands 2 s
     * before it and ends continuous seeking: at 580 000 of 600 000 ms, +30 000 would give 610 000,
     * so the seek goes to 598 000.
     */
    private void seekForward (int time) {

        scheduleHideControls();

        if (Config.playerType.equals("IJK")) {
            // IJK compares int milliseconds and EXO compares longs; otherwise the two branches
            // work alike.
            if (ijkPlayer.getCurrentPosition() + time > ijkPlayer.getDuration()) {
                ijkPlayer.seekTo(ijkPlayer.getDuration() - 2000);
                hideSeekHint();
                videoSeekBar.setProgress(videoSeekBar.getProgress());
            } else {

                int targetPosition = ijkPlayer.getCurrentPosition() + time;
                ijkPlayer.seekTo(targetPosition);
                videoSeekBar.setProgress(ijkPlayer.getCurrentPosition() / 1000);
            }
        } else {

            if (exoPlayer.getCurrentPosition() + time > exoPlayer.getDuration()) {

                exoPlayer.a(exoPlayer.getDuration() - 2000L);
                hideSeekHint();
                videoSeekBar.setProgress(videoSeekBar.getProgress());
            } else {

                int targetPosition = (int) (exoPlayer.getCurrentPosition() + time);
                exoPlayer.a((long) targetPosition);
                videoSeekBar.setProgress((int) (exoPlayer.getCurrentPosition() / 1000L));
            }
        }
    }

    /**
     * A jump before the start seeks to 1 ms and ends continuous seeking; at 20 000 ms, -30 000
     * would give -10 000, so the seek goes to 1.
     */
    private void seekBackward (int time) {

        scheduleHideControls();

        if (Config.playerType.equals("IJK")) {
            if (ijkPlayer.getCurrentPosition() - time < 0) {
                ijkPlayer.seekTo(1);
                hideSeekHint();
            } else {
                int targetPosition = ijkPlayer.getCurrentPosition() - time;
                ijkPlayer.seekTo(targetPosition);
                videoSeekBar.setProgress(ijkPlayer.getCurrentPosition() / 1000);
            }
        } else {

            if (exoPlayer.getCurrentPosition() - time < 0L) {

                exoPlayer.a(1L);
                hideSeekHint();
            } else {

                int targetPosition = (int) (exoPlayer.getCurrentPosition() - time);
                exoPlayer.a((long) targetPosition);
                videoSeekBar.setProgress((int) (exoPlayer.getCurrentPosition() / 1000L));
            }
        }
    }

    /**
     * ChannelRefreshRunnable calls this once a minute, so only TV and FAV get the check. The
     * elapsed time since lastCheckTime, reduced below a day, is cut to whole hours, and from 3
     * hours on a sleep dialog appears. Without CANCEL within 10 s the player stops and the screen
     * closes; CANCEL restarts the 3-hour span.
     */
    final void checkSleepTime() {

        String curdate = dateFormat.format(new Date());

        try {
            Date d1 = dateFormat.parse(lastCheckTime);
            Date d2 = dateFormat.parse(curdate);
            long difference = d2.getTime() - d1.getTime();

            if (difference < 0) {
                Date dateMax = dateFormat.parse("24:00");
                Date dateMin = dateFormat.parse("00:00");
                difference = (dateMax.getTime() - d1.getTime()) + (d2.getTime() - dateMin.getTime());
            }

            // Drops whole days: 90 000 000 ms (25 h) becomes 3 600 000 ms (1 h), so only the part
            // of the last day counts.
            long diff = difference - ((int) (difference / 86400000L)) * 86400000;

            // Whole hours by integer division; 12 000 000 ms (3 h 20 min) gives 3, which shows the
            // dialog.
            int hours = (int) (diff / 3600000L);
            Log.i("XCIPTV_TAG", "Hours: " + hours + ", Mins: " + (int) (diff - 3600000 * hours) / 60000);
            if (hours >= 3) {
                AlertDialog.Builder sleepDialog = new AlertDialog.Builder(this);
                sleepDialog.setTitle("Sleep")
                        .setMessage(Config.appName + " " + context.getString(R.string.xc_going_sleep))
                        .setCancelable(false).setCancelable(false).setPositiveButton("CANCEL",
                        new SleepCancelListener(this));
                final AlertDialog alert = sleepDialog.create();
                alert.show();
                // The check runs 10 s after the dialog appears; CANCEL closes the dialog first, so
                // only an unanswered dialog ends playback.
                new Handler().postDelayed(new SleepDialogDismissRunnable(this, alert), 10000);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each runnable from the handler it was posted on. In the methods above a runnable
     * field is only ever set together with its handler, so a non-null runnable means the handler
     * exists too. Runs on BACK, in onDestroy and when the sleep dialog times out, and calling it
     * twice does no harm.
     */
    private void cancelCallbacks () {

        if (channelRefresher != null)
            categoryRefreshHandler.removeCallbacks(channelRefresher);

        if (announcementRefresher != null)
            announceHandler.removeCallbacks(announcementRefresher);

        if (announcementHider != null)
            announceHideHandler.removeCallbacks(announcementHider);

        if (announcementIntervalRefresher != null)
            announceIntervalHandler.removeCallbacks(announcementIntervalRefresher);

        if (seekbarUpdater != null)
            seekBarHandler.removeCallbacks(seekbarUpdater);

        if (audioVolumeHider != null)
            audioControlHideHandler.removeCallbacks(audioVolumeHider);

        if (spareRunnable != null)
            spareHandler.removeCallbacks(spareRunnable);

        if (overlayHider != null)
            topLayerFocusHandler.removeCallbacks(overlayHider);

        if (controlsHider != null)
            mediaControlHideHandler.removeCallbacks(controlsHider);

        if (controlsRunnable != null)
            idleHandler.removeCallbacks(controlsRunnable);

        if (fastForwardRunnable != null)
            fastForwardHandler.removeCallbacks(fastForwardRunnable);

    }

    /**
     * Hides the info panel 10 s later; the EPG button and scheduleHideControls use it.
     */
    private void scheduleHideInfo () {
        idleHandler = new Handler();
        controlsRunnable = new ControlsIdleRunnable(this);

        idleHandler.postDelayed(controlsRunnable, 10000);
    }

    /**
     * Focusing the play button waits for the next layout pass, after the newly shown controls are
     * measured; LayoutListener removes itself, so each call focuses once.
     */
    private void waitForLayout () {
        playButton.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }


    /**
     * Receives top-layer touches through TopLayerTouchListener; only single taps and long presses
     * do anything beyond logging.
     */
    class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Log.i("XCIPTV_TAG", "onDoubleTap: ");
            return true;
        }

        /**
         * Only TV opens the favourites panel by touch, like a long DPAD_CENTER; here the add
         * button's visibility is left as it is.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onLongPress-----: ");

            if (Config.contentType.equals("TV")) {

                toggleFavPanel();
            }
        }

        /**
         * Returning true here makes onTouch return true for the down event, so the view keeps
         * receiving the gesture and taps and long presses can be detected.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("XCIPTV_TAG", "onDown: ");

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("XCIPTV_TAG", "onFling: ");
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("XCIPTV_TAG", "onScroll: ");
            return true;
        }

        /**
         * Fires only once a tap is known not to be the start of a double tap. With the favourites
         * panel open it does nothing; FILME and SERIES show the controls with the 10 s hide, and
         * the other types toggle the list.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            Log.i("XCIPTV_TAG", "onSingleTapConfirmed: ");

            if (!addFavLayout.isShown()) {
                if (Config.contentType.equals("FILME") || Config.contentType.equals("SERIES")) {

                    mediaControlLayout.setVisibility(View.VISIBLE);
                    waitForLayout();
                    scheduleHideControls();
                } else {
                    toggleSideList();
                }
            }
            return true;
        }
    }

    /**
     * Polls the panel for an announcement and shows it as a banner. doInBackground only sets
     * fields; the views change in onPostExecute on the UI thread. Each run schedules the next poll
     * and a hide, so the cycle repeats until cancelCallbacks removes it.
     */
    class AnnouncementLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            announcementJson = new JSONObject();
            // appid and customerid are appended exactly as stored in preferences, without URL
            // encoding.
            String url = Config.panelUrl+"ApiIPTV.php?tag=ann&aid=" + preferences.getString("appid",null) + "&cid=" + preferences.getString("customerid",null);
            HttpFetcher hfu = new HttpFetcher();
            String json = hfu.fetch(url);

            Log.d("XCIPTV_TAG", json);
            try {
                // A reply that fails to parse leaves every announcement field as the previous poll
                // set it, so onPostExecute acts on the earlier result.
                announcementJson = null;
                announcementJson = new JSONObject(json);
                announcementSuccess = announcementJson.getString("success");
                if (announcementSuccess.equals("1")) {
                    announcementText = announcementJson.getString("announcement");
                    announcementStatus = announcementJson.getString("status");
                    announcementExpire = announcementJson.getString("expire");
                    // interval and disappear come from the server on success; any other success
                    // value falls back to 2 and 1 minutes.
                    announceIntervalMinutes = announcementJson.getString("interval");
                    announceDisappearMinutes = announcementJson.getString("disappear");

                } else {
                    announceIntervalMinutes = "2";
                    announceDisappearMinutes = "1";
                }
            } catch (final JSONException e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // "1".equals also handles a null announcementSuccess before any poll succeeds; only
            // ACTIVE announcements are shown, and other replies leave the banner as it was.
            if ("1".equals(announcementSuccess) && "ACTIVE".equals(announcementStatus)) {
                announceText.setSelected(true);
                announceText.setText("");
                announceText.setText(announcementText);
                announceLayout.setAlpha(1.0f);
            }

            // Scheduled after every reply, whether it was shown or not, so polling never stops by
            // itself.
            scheduleAnnouncement();
            scheduleAnnouncementHide();
        }

    }

    /**
     * Runs once from onCreate: asks the panel whether a message is waiting for this user. On
     * success "1" it shows the message in a one-button dialog whose OK reports it read through
     * MessageConfigLoader.
     */
    class ImportantMessageLoader extends AsyncTask<Void, Void, Void> {

        private ImportantMessageLoader() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            messageJson = new JSONObject();
            // The user name is URL-encoded; appid is appended as stored.
            String url = Config.panelUrl+"ApiIPTV.php?tag=msg&aid=" + preferences.getString("appid",null) + "&userid=" + UrlEncoder.encode(userAccount.getUsername());
            HttpFetcher hfu = new HttpFetcher();
            String json = hfu.fetch(url);

            try {
                messageJson = null;
                messageJson = new JSONObject(json);
                messageSuccess = messageJson.getString("success");
                messageText = messageJson.getString("message");
                messageId = messageJson.getString("msgid");

            } catch (final JSONException e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A failed fetch or parse leaves messageSuccess null or as before, and "1".equals then
            // shows nothing.
            if ("1".equals(messageSuccess)) {

                LayoutInflater li = LayoutInflater.from(context);
                final View dialogView = li.inflate(R.layout.xcip_dialog_single_btn, null);

                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                ColorDrawable myColor = new ColorDrawable(Color.parseColor("#4f000000"));
                dialog.getWindow().setBackgroundDrawable(myColor);
                dialog.setView(dialogView);

                final TextView textView = dialogView.findViewById(R.id.txt_title_xd);
                textView.setText("Impoartant Message!\n"+messageText);
                Button yes = dialogView.findViewById(R.id.button_yes);
                yes.setText("OK");
                yes.setOnClickListener(new MessageOkListener(this, dialog));

                dialog.show();

            }
        }

    }


    /**
     * Sends the shown messageId back with tag msg_conf and the encoded user name; the reply is
     * fetched but not read.
     */
    class MessageConfigLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            messageJson = new JSONObject();
            String url = Config.panelUrl+"ApiIPTV.php?tag=msg_conf&msgid=" + messageId + "&userid=" + UrlEncoder.encode(userAccount.getUsername());
            HttpFetcher hfu = new HttpFetcher();
            hfu.fetch(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Reloads the channels of categoryPosition. Category id "0" reads the account's "default"
     * favourites from channelStore, and any other id asks the server for that category's live
     * streams. doInBackground replaces channelJsonArray and builds channelList; onPostExecute
     * shows it. Runs at start, on each category change and every 60 s.
     */
    class TvGetChannelsList extends AsyncTask<Void, Void, Void> {

        private TvGetChannelsList() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {

            Log.d("XCIPTV_TAG","-------TvGetChannelsList------------"+categoryPosition);
            Log.d("XCIPTV_TAG","-------category_id[cat_position]------------"+categoryIds[categoryPosition]);

            channelJsonArray = new JSONArray();
            channelMaps = new ArrayList<HashMap<String, String>>();
            // "0" is the id that stands for favourites, so the category switcher needs no separate
            // favourites screen.
            if (categoryIds[categoryPosition].equals("0")) {

                channelItems.clear();
                channelItems = channelStore.getChannels("default", userAccount.getId());

                // Each stored item becomes a map with the same keys as a server entry, so
                // channelJsonArray has one shape whichever source filled it; the channel keys read
                // name, stream_id and direct_source from it.
                for (int i= 0; i < channelItems.size(); i++) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("num", channelItems.get(i).getNum());
                    map.put("name", channelItems.get(i).getName());
                    map.put("stream_type", channelItems.get(i).getStreamType());
                    map.put("stream_id", channelItems.get(i).getStreamId());
                    map.put("stream_icon", channelItems.get(i).getStreamIcon());
                    map.put("epg_channel_id", channelItems.get(i).getEpgChannelId());
                    map.put("added", channelItems.get(i).getAdded());
                    map.put("category_id", channelItems.get(i).getCategoryId());
                    map.put("custom_sid", channelItems.get(i).getCustomSid());
                    map.put("tv_archive", channelItems.get(i).getTvArchive());
                    map.put("direct_source", channelItems.get(i).getDirectSource());
                    map.put("tv_archive_duration", channelItems.get(i).getTvArchiveDuration());

                    channelMaps.add(map);
                }
                // JSONArray wraps each map as a JSONObject, which getJSONObject below and in the
                // key handlers reads back.
                channelJsonArray = new JSONArray(channelMaps);


                try {

                    channelList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < channelJsonArray.length(); i++) {

                        JSONObject chnlobj = channelJsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", chnlobj.getString("name"));
                        channelList.add(map);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {

                HttpFetcher hf = new HttpFetcher();
                // Same account URL scheme as fetchShortEpg, with action get_live_streams and the
                // raw category id.
                String url = UrlEncoder.encode(userAccount.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(userAccount.getUsername()) + "&password=" + UrlEncoder.encode(userAccount.getPassword()) + "&action=get_live_streams&category_id=" + categoryIds[categoryPosition];
                Log.d("XCIPTV_TAG", "get_live_streams category_id=" + categoryIds[categoryPosition]);
                String json = hf.fetch(url);


                try {

                    // A reply that is not a JSON array throws here; channelJsonArray then stays
                    // the empty array set above, and channelList keeps its previous contents.
                    channelJsonArray = new JSONArray(json);

                    channelList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < channelJsonArray.length(); i++) {

                        JSONObject chnlobj = channelJsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", chnlobj.getString("name"));
                        channelList.add(map);
                    }
                } catch (final JSONException e) {

                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * On the UI thread: shows the category key, binds the channel names and reselects
         * channelPosition in the new list.
         */
        @Override
        protected void onPostExecute(Void json) {
            super.onPostExecute(json);
            catNameText.setText(categoryKeys[categoryPosition]);
            if (Config.contentType != "FILME") {

                CategoryAdapter adapter = new CategoryAdapter(PlayStreamActivity.this, channelList);
                channelListView.setAdapter(adapter);
                // channelPosition is not clamped; a position beyond the new list is left to
                // ListView.setSelection.
                channelListView.setSelection(channelPosition);
                channelListView.setOnItemClickListener(new ChannelItemClickListener(this));
            }
        }

    }

    /** What either engine's error listener shows when a stream fails. */
    private static final String STREAM_ERROR = "This stream cannot be played right now.";

    // The listeners, runnables and the adapter below are created with the object that owns them,
    // as their call sites pass it; being inner classes, they reach the activity's members directly.

    class TopLayerTouchListener implements View.OnTouchListener {
        /**
         * Being inner, every listener and runnable below reads the activity's fields directly; the
         * constructor argument is not stored.
         */
        TopLayerTouchListener(PlayStreamActivity activity) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * At the end of the show slide, focus goes to the list so the remote moves through channels.
     */
    class SideListShowListener extends AnimatorListenerAdapter {
        SideListShowListener(PlayStreamActivity activity) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            channelListView.requestFocus();
        }
    }

    /**
     * At the end of the hide slide, focus returns to the top layer.
     */
    class SideListHideListener extends AnimatorListenerAdapter {
        SideListHideListener(PlayStreamActivity activity) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            topLayerLayout.requestFocus();
        }
    }

    /**
     * The arrow buttons show only while the category button has focus, and in that time
     * catFocusState tells onKeyUp to switch category on LEFT/RIGHT.
     */
    class CatButtonFocusListener implements View.OnFocusChangeListener {
        CatButtonFocusListener(PlayStreamActivity activity) {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            catFocusState = hasFocus ? "yes" : "no";
            leftCatButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            rightCatButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Every 60 s: reloads the current category's list, runs the sleep check, then re-posts itself
     * on categoryRefreshHandler, where cancelCallbacks can find it.
     */
    class ChannelRefreshRunnable implements Runnable {
        ChannelRefreshRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            new TvGetChannelsList().execute();
            checkSleepTime();
            categoryRefreshHandler.postDelayed(this, 60000);
        }
    }

    class ChannelItemClickListener implements AdapterView.OnItemClickListener {
        ChannelItemClickListener(TvGetChannelsList task) {
        }

        /**
         * Closes the list and plays the picked row the way DPAD DOWN plays the next channel, from
         * the row before it.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleSideList();
            // With the list out, toggleSideList sets panelState "0" and DOWN then steps from
            // position - 1 to position. Row 5: 4 becomes 5 and channel 5 plays; row 0 goes from -1
            // to 0. The DOWN branch never reads the event, so null is passed.
            channelPosition = position - 1;
            onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
        }
    }

    /**
     * Lists channels: each map's "name" goes into the platform's one-line row, android.R.id.text1.
     */
    static class CategoryAdapter extends SimpleAdapter {
        CategoryAdapter(Context context, ArrayList<HashMap<String, String>> channels) {
            super(context, channels, android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1});
        }
    }

    class LeftCatClickListener implements View.OnClickListener {
        LeftCatClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            previousCategory();
        }
    }

    class RightCatClickListener implements View.OnClickListener {
        RightCatClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            nextCategory();
        }
    }

    /**
     * Shows the now/next programmes: times, title and description, the last two base64-encoded
     * as the server's API sends them. With none, the text set before the request stays.
     */
    class GuideResponseListener implements Response.Listener<JSONObject> {
        GuideResponseListener(PlayStreamActivity activity) {
        }

        @Override
        public void onResponse(JSONObject response) {
            StringBuilder guide = new StringBuilder();
            JSONArray listings = response.optJSONArray("epg_listings");
            try {
                for (int i = 0; listings != null && i < listings.length(); i++) {
                    JSONObject listing = listings.getJSONObject(i);
                    // start and end contribute characters 11 to 15, the HH:mm of a "yyyy-MM-dd
                    // HH:mm:ss" text; each listing adds two lines, the times with the title, then
                    // the description.
                    guide.append(listing.getString("start").substring(11, 16)).append(" - ")
                            .append(listing.getString("end").substring(11, 16)).append("  ")
                            .append(new String(Base64.decode(listing.getString("title"), Base64.DEFAULT), "UTF-8")).append('\n')
                            .append(new String(Base64.decode(listing.getString("description"), Base64.DEFAULT), "UTF-8")).append('\n');
                }
            } catch (JSONException | UnsupportedEncodingException | RuntimeException e) {
                // RuntimeException covers a time text too short for substring and bad base64
                // (IllegalArgumentException); listings appended before the failure still reach the
                // view.
                e.printStackTrace();
            }
            if (guide.length() > 0) {
                programDescText.setText(guide.toString().trim());
            }
        }
    }

    /**
     * Only logs; programDescText keeps the placeholder its caller set.
     */
    class GuideErrorListener implements Response.ErrorListener {
        GuideErrorListener(PlayStreamActivity activity) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("XCIPTV_TAG", "get_short_epg failed: " + error);
        }
    }

    /**
     * Adds the channel at channelPosition of the current channelJsonArray to the account's
     * "default" favourites, the list TvGetChannelsList reads for category id "0". The panel closes
     * whether or not the add succeeded.
     */
    class FavAddClickListener implements View.OnClickListener {
        FavAddClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            try {
                channelStore.addChannel("default", userAccount.getId(), new ChannelItem(channelJsonArray.getJSONObject(channelPosition)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            toggleFavPanel();
        }
    }

    class FavCancelClickListener implements View.OnClickListener {
        FavCancelClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            toggleFavPanel();
        }
    }

    /**
     * Closes the favourites panel, shows the info panel with a fresh guide request, and hides it
     * again after 10 s.
     */
    class EpgClickListener implements View.OnClickListener {
        EpgClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            toggleFavPanel();
            infoLayout.setVisibility(View.VISIBLE);
            fetchShortEpg();
            scheduleHideInfo();
        }
    }

    /**
     * Hides the info panel; posted by scheduleHideInfo.
     */
    class ControlsIdleRunnable implements Runnable {
        ControlsIdleRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the media controls; scheduleHideControls re-posts it on each use, so they hide 10 s
     * after the last one.
     */
    class MediaControlHideRunnable implements Runnable {
        MediaControlHideRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            mediaControlLayout.setVisibility(View.GONE);
        }
    }

    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        LayoutListener(PlayStreamActivity activity) {
        }

        @Override
        public void onGlobalLayout() {
            // Removed before acting, so each registration focuses the play button once.
            playButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            playButton.requestFocus();
        }
    }

    /**
     * Toggles on playbackState: "paused" resumes, anything else pauses. The icon then shows pause
     * while playing and play while paused. The hide timer restarts first.
     */
    class PlayClickListener implements View.OnClickListener {
        PlayClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            scheduleHideControls();
            // onResume and onStop change only the icon, not playbackState.
            boolean resume = playbackState.equals("paused");
            if (Config.playerType.equals("IJK")) {
                if (resume) {
                    ijkPlayer.resume();
                } else {
                    ijkPlayer.pause();
                }
            } else if (resume) {
                resumePlayer();
            } else {
                pausePlayer();
            }
            playbackState = resume ? "playing" : "paused";
            playButton.setBackgroundResource(resume ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        }
    }

    /**
     * Ends any long-press seek, then jumps 30 s ahead.
     */
    class ForwardClickListener implements View.OnClickListener {
        ForwardClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            hideSeekHint();
            seekForward(30000);
        }
    }

    /**
     * Ends any long-press seek, then jumps 30 s back.
     */
    class RewindClickListener implements View.OnClickListener {
        RewindClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            hideSeekHint();
            seekBackward(30000);
        }
    }

    /**
     * Returning true consumes the long click, so ForwardClickListener does not also fire.
     */
    class ForwardLongClickListener implements View.OnLongClickListener {
        ForwardLongClickListener(PlayStreamActivity activity) {
        }

        @Override
        public boolean onLongClick(View v) {
            startContinuousSeek(30000);
            return true;
        }
    }

    class RewindLongClickListener implements View.OnLongClickListener {
        RewindLongClickListener(PlayStreamActivity activity) {
        }

        @Override
        public boolean onLongClick(View v) {
            startContinuousSeek(-30000);
            return true;
        }
    }

    /**
     * Seeks by step every second, with the hint shown, until hideSeekHint stops it: at an end of
     * the title, or on the next click.
     */
    private void startContinuousSeek(int step) {
        // Any running seek is removed through the old fastForwardHandler before that field is
        // replaced; post runs the first step at once.
        hideSeekHint();
        fastForwardState = "yes";
        fastForwardText.setVisibility(View.VISIBLE);
        fastForwardHandler = new Handler();
        fastForwardRunnable = new ContinuousSeekRunnable(step);
        fastForwardHandler.post(fastForwardRunnable);
    }

    /**
     * The sign of step picks the direction: -30000 calls seekBackward(30000).
     */
    class ContinuousSeekRunnable implements Runnable {
        private final int step;

        ContinuousSeekRunnable(int step) {
            this.step = step;
        }

        @Override
        public void run() {
            // Posted before the seek, so that a seek that reaches an end can remove it again.
            fastForwardHandler.postDelayed(this, 1000);
            if (step > 0) {
                seekForward(step);
            } else {
                seekBackward(-step);
            }
        }
    }

    /** The seek bar counts seconds; the times show as h:mm:ss. */
    class SeekBarUpdateRunnable implements Runnable {
        /**
         * Reads position and duration from the active engine, using 0 when no EXO player exists. 3
         * 725 000 ms gives progress 3725 and the text "1:02:05". A negative duration shows as 0.
         */
        SeekBarUpdateRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            boolean ijk = Config.playerType.equals("IJK");
            long position = ijk ? ijkPlayer.getCurrentPosition() : exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
            long duration = ijk ? ijkPlayer.getDuration() : exoPlayer == null ? 0 : exoPlayer.getDuration();
            // The max is reset on every pass, so a duration that becomes known later still scales
            // the bar.
            videoSeekBar.setMax((int) Math.max(0, duration / 1000));
            videoSeekBar.setProgress((int) (position / 1000));
            startTimeText.setText(DateUtils.formatElapsedTime(position / 1000));
            endTimeText.setText(DateUtils.formatElapsedTime(Math.max(0, duration / 1000)));
            seekBarHandler.postDelayed(this, 1000);
        }
    }

    /**
     * positionMs is in milliseconds for both engines.
     */
    private void seekTo(int positionMs) {
        if (Config.playerType.equals("IJK")) {
            ijkPlayer.seekTo(positionMs);
        } else {
            exoPlayer.a((long) positionMs);
        }
    }

    class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        VideoSeekBarListener(PlayStreamActivity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The once-a-second refresh calls setProgress with fromUser false, so it never seeks;
            // a drag to 90 seeks to 90 000 ms.
            if (fromUser) {
                seekTo(progress * 1000);
                scheduleHideControls();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Seeks to the saved position. Under EXO it also restarts playback, which playExoStream paused
     * before showing the dialog; IJK was never paused.
     */
    class ResumeYesListener implements View.OnClickListener {
        private final AlertDialog dialog;

        ResumeYesListener(PlayStreamActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            seekTo(resumePosition);
            if (Config.playerType.equals("EXO")) {
                resumePlayer();
            }
        }
    }

    /**
     * Playback goes on from where it is; the saved position stays until saveWatchPosition
     * overwrites or deletes it.
     */
    class ResumeNoListener implements View.OnClickListener {
        private final AlertDialog dialog;

        ResumeNoListener(PlayStreamActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (Config.playerType.equals("EXO")) {
                resumePlayer();
            }
        }
    }

    /**
     * A drag sets the player volume and stores it as last_volume; any change, by drag or key,
     * hides the bars 5 s later.
     */
    class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        AudioSeekBarListener(PlayStreamActivity activity) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Volume keys call setProgress with fromUser false, so they only restart the hide; a
            // drag with no EXO player changes nothing else.
            if (fromUser && exoPlayer != null) {
                exoPlayer.a(progress / 100f);
                preferencesEditor.putString("last_volume", String.valueOf(progress));
                preferencesEditor.commit();
            }
            // The pending hide is removed from the old handler before scheduleOverlayHide replaces
            // it, so the 5 s count restarts at each change.
            if (overlayHider != null) {
                topLayerFocusHandler.removeCallbacks(overlayHider);
            }
            scheduleOverlayHide();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Gives the video volume bar the same behaviour as the audio one.
     */
    class VideoVolumeSeekBarListener extends AudioSeekBarListener {
        VideoVolumeSeekBarListener(PlayStreamActivity activity) {
            super(activity);
        }
    }

    /**
     * Hides both volume bars at once, whichever one was shown.
     */
    class OverlayHideRunnable implements Runnable {
        OverlayHideRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            audioSeekHolder.setVisibility(View.GONE);
            videoSeekHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current mode; cycleResizeMode stores the next one back in resizeMode.
     */
    class ZoomClickListener implements View.OnClickListener {
        ZoomClickListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(View v) {
            cycleResizeMode(resizeMode);
        }
    }

    /**
     * Offers the tracks of the renderer whose index the clicked button's tag holds, and applies
     * the one picked to the track selector's parameters.
     */
    class TrackClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        /**
         * Renderer index from the clicked button's tag, kept for the dialog callback that later
         * arrives on this same object; each button has its own listener.
         */
        private int renderer;

        @Override
        public void onClick(View button) {
            // Reloads the parameters first, so the pick is applied on top of the latest ones.
            loadTrackInfo();
            b.d.a.a.k.i.a_2 trackInfo = trackSelector == null ? null : trackSelector.c();
            if (trackInfo == null || button.getTag() == null) {
                return;
            }
            renderer = (Integer) button.getTag();
            b.d.a.a.i.M tracks = trackInfo.c(renderer);
            String[] labels = new String[tracks.b];
            for (int i = 0; i < tracks.b; i++) {
                labels[i] = tracks.a(i);
            }
            // This object also receives the chosen row; the rows are the labels tracks.a(i) gives
            // for i below tracks.b.
            new AlertDialog.Builder(context).setItems(labels, this).show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the row picked. New parameters are built from trackSelectorParameters with
            // renderer and which, then reloaded so the next pick builds on them.
            trackSelector.a(trackSelectorParameters.a().a(renderer, which).a());
            loadTrackInfo();
        }
    }

    /**
     * The three track buttons differ only in the renderer index updateTrackButtons puts in their
     * tags.
     */
    class SubClickListener extends TrackClickListener {
        SubClickListener(PlayStreamActivity activity) {
        }
    }

    class AudioTrackClickListener extends TrackClickListener {
        AudioTrackClickListener(PlayStreamActivity activity) {
        }
    }

    class VideoTrackClickListener extends TrackClickListener {
        VideoTrackClickListener(PlayStreamActivity activity) {
        }
    }

    /** Playback states: 2 buffering, 3 ready. */
    class PlayerPreparedListener implements b.d.a.a.N.EventListener {
        PlayerPreparedListener(PlayStreamActivity activity) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The spinner shows while buffering. On reaching state 3 it hides, and the track tags
            // and parameters are refreshed for the player that is now ready.
            if (playbackState == 2) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (playbackState == 3) {
                progressBar.setVisibility(View.INVISIBLE);
                updateTrackButtons();
                loadTrackInfo();
            }
        }

        /**
         * Hides the spinner and shows STREAM_ERROR; the player stays as it is until the user
         * changes channel or leaves.
         */
        @Override
        public void onPlayerError(Exception error) {
            progressBar.setVisibility(View.INVISIBLE);
            showSingleButtonDialog(STREAM_ERROR);
        }
    }

    /**
     * Hides the spinner once the IJK view reports the stream prepared.
     */
    class IjkPreparedListener implements MediaPlayer.OnPreparedListener {
        IjkPreparedListener(PlayStreamActivity activity) {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    class IjkErrorListener implements MediaPlayer.OnErrorListener {
        IjkErrorListener(PlayStreamActivity activity) {
        }

        /**
         * Returning true reports the error as handled, under the MediaPlayer.OnErrorListener
         * contract.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            showSingleButtonDialog(STREAM_ERROR);
            return true;
        }
    }

    /**
     * Dismisses the single-button dialog it was created for.
     */
    class DialogOkListener implements View.OnClickListener {
        private final AlertDialog dialog;

        DialogOkListener(PlayStreamActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Posted from onCreate for the first poll; each run starts an AnnouncementLoader.
     */
    class AnnouncementPollRunnable implements Runnable {
        AnnouncementPollRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            new AnnouncementLoader().execute();
        }
    }

    /**
     * The same poll, posted by scheduleAnnouncement for each later round.
     */
    class AnnouncementIntervalRunnable extends AnnouncementPollRunnable {
        AnnouncementIntervalRunnable(PlayStreamActivity activity) {
            super(activity);
        }
    }

    /**
     * Hides the banner through alpha, so it keeps its place in the layout.
     */
    class AnnouncementHideRunnable implements Runnable {
        AnnouncementHideRunnable(PlayStreamActivity activity) {
        }

        @Override
        public void run() {
            announceLayout.setAlpha(0.0f);
        }
    }

    class MessageOkListener implements View.OnClickListener {
        private final AlertDialog dialog;

        MessageOkListener(ImportantMessageLoader loader, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Confirms the message to the panel only after the user has dismissed it.
            new MessageConfigLoader().execute();
        }
    }

    /**
     * Restarts the sleep span from now; the platform closes the dialog on the click, so the 10 s
     * check finds it closed.
     */
    class SleepCancelListener implements DialogInterface.OnClickListener {
        SleepCancelListener(PlayStreamActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            lastCheckTime = dateFormat.format(new Date());
        }
    }

    class SleepDialogDismissRunnable implements Runnable {
        private final AlertDialog dialog;

        SleepDialogDismissRunnable(PlayStreamActivity activity, AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // Still showing after 10 s means nobody answered: timers and player stop and the
            // screen closes.
            if (dialog.isShowing()) {
                dialog.dismiss();
                cancelCallbacks();
                releasePlayer();
                finish();
            }
        }
    }
}
