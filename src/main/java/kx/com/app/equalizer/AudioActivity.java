/*
 * Runs the main audio screen. It starts and binds the equalizer service, shows a volume-boost
 * control, a marquee effect and a control panel with track name and artist, and offers a side
 * drawer leading to the equalizer, the player and notification settings and the store page.
 * Playback state reaches the same views from three places: AudioManager queries at setup and on
 * resume, broadcasts handled by playbackReceiver, and the service once it connects. Whenever the
 * control panel is shown, pending hide messages are cancelled and a new hide is scheduled three
 * seconds out through hideHandler. onCreate must run initView before initData, because initData's
 * updateControlState uses the buttons that initView looks up.
 */
package kx.com.app.equalizer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.visualizerlib.eq.EqVisualizerManager;
import com.umeng.analytics.MobclickAgent;

import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kx.com.app.equalizer.views.VolumeBoostView;

import unnamed.ActivityHelper;
import unnamed.ActivityUtils;
import unnamed.AppLifecycleUtils;
import unnamed.BroadcastActions;
import unnamed.ButtonActions;
import unnamed.MediaUtils;
import unnamed.PlaybackActions;
import unnamed.PlaybackController;
import unnamed.ReceiverRegistry;
import unnamed.ServiceBinder;
import unnamed.ThemeConfig;
import unnamed.ThemeConfigBuilder;
import unnamed.ThemedActivity;
import unnamed.VolumeSettings;
import unnamed.WindowHelper;
import unnamed.DebugLog;

public class AudioActivity extends ThemedActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set true each time the control panel and bottom panel are shown, and false when hideControls
     * hides them.
     */
    public boolean panelVisible = false;
    /**
     * Cleared when the popup close view is hidden or the popup is dismissed.
     */
    public boolean marqueeVisible = false;
    /**
     * Set once onServiceConnected gets a non-null interface, even if a later step in that callback
     * threw.
     */
    public boolean serviceConnected;
    /**
     * Stays null until onServiceConnected and goes back to null on disconnect. Every remote call
     * below checks it first, so boost changes made while unbound only update the view and
     * preferences.
     */
    public IEQService musicService = null;
    /**
     * onClick compares the clicked view against these by identity, so each branch fires only for
     * the exact instance held here.
     */
    public PopupWindow popupWindow;
    public Dialog dialog;
    public View cancelView, rateView;
    public View popupCloseView;
    public DrawerLayout drawerLayout;
    public View drawerButton, startButton;
    public View openEqualizerView;
    public ListView drawerList;
    public TextView trackNameView, trackArtistView;
    public ImageView playButton, previousButton, nextButton;
    public VolumeBoostView volumeBoostView;
    public View controlPanel;
    public RelativeLayout bottomPanel;
    public MarqueeSweepGradientView marqueeView;
    public EqVisualizerManager visualizerManager;
    public Vibrator vibrator;
    /**
     * Read from the "start_equalizer_first" preference in onCreate before initView runs, because
     * initView chooses between the start button and the drawer on this flag. onBackPressed also
     * depends on it.
     */
    public boolean startEqualizerFirst = false;

    /**
     * playingLayout replaces idleLayout whenever music is found active, either at setup, on resume
     * or on a playing broadcast.
     */
    public RelativeLayout playingLayout, idleLayout, actionLayout;
    public ImageView leftIndicator, rightIndicator;
    public ImageView playStateImage;
    /**
     * Both managers come from the same AUDIO_SERVICE lookup and are used only for isMusicActive
     * checks. systemAudioManager is fetched before setContentView, and audioManager after it.
     */
    public AudioManager audioManager;
    public AudioManager systemAudioManager;

    /**
     * Defaults to true when the preference is absent, and onSharedPreferenceChanged keeps it in
     * step with later edits.
     */
    public boolean vibrationEnabled = false;

    /**
     * Builds the screen theme from five color resources: primary, primary dark, accent, secondary
     * and secondary dark.
     */
    @Override
    public ThemeConfig createThemeConfig() {
        ThemeConfigBuilder builder = new ThemeConfigBuilder();
        builder.setPrimaryColor(getResources().getColor(R.color.theme_normal_color));
        builder.setPrimaryDarkColor(getResources().getColor(R.color.theme_normal_color_drak));
        builder.setAccentColor(getResources().getColor(R.color.accent_material_dark));
        builder.setSecondaryColor(getResources().getColor(R.color.md_red_200));
        builder.setSecondaryDarkColor(getResources().getColor(R.color.md_red_900));
        return builder.build();
    }

    /**
     * Updates the view before the remote call so the switch reflects the new state even when the
     * service is not bound. Unlike the view listener's onEnableChanged, this does not write the
     * preference.
     */
    @Override
    public void onVolumeBoostEnabledChanged(boolean isOpen) {
        volumeBoostView.setEnable(isOpen);
        volumeBoostView.refresh();

        // A RemoteException here is only logged, so the view can show a state the service never
        // received.
        if (musicService != null) {
            try {
                musicService.setBoostEnabled(isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the gain on the view and forwards it to the service if bound. The value is not
     * persisted here, and refresh is not called.
     */
    @Override
    public void onVolumeBoostValueChanged(int value) {
        volumeBoostView.setValue(value);
        if (musicService != null) {
            try {
                musicService.setBoostGain(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null token from bindToService makes onCreate finish the activity. A non-null token is
     * released in onDestroy.
     */
    public ServiceBinder.ServiceBindingToken serviceToken;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes later boost changes skip their remote calls instead of
            // calling a dead binder.
            musicService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy. A null result takes the else branch
            // and shows the restart toast.
            musicService = IEQService.Stub.asInterface(service);
            if (musicService != null) {
                // Clears the service's static first-run flag once a connection succeeds.
                EQService.firstRun = false;
                try {
                    // Title and artist are fetched from the service only while the system reports
                    // music playing. Otherwise the views keep the text set from the launch intent.
                    if (systemAudioManager != null && systemAudioManager.isMusicActive()) {
                        MediaUtils.TrackInfoHelper.showTrackInfo(trackNameView, musicService.getTrackTitle(),
                                trackArtistView, musicService.getTrackArtist());
                    }
                    // The play button is GONE when music was active or auto state was off. In that
                    // case the panels are brought in with the slide-in animation.
                    if (playButton.getVisibility() == View.GONE) {
                        controlPanel.setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);
                        panelVisible = true;
                        Animation animation = AnimationUtils.loadAnimation(AudioActivity.this,
                                R.anim.controlpanel_in);
                        controlPanel.startAnimation(animation);
                        bottomPanel.startAnimation(animation);
                    }
                    // Removing any earlier hide message first makes the panel stay a full three
                    // seconds from this point.
                    cancelHideTimer();
                    scheduleHide();
                    musicService.setCallback(null);
                } catch (Exception e) {
                    // Any failure in the block above, remote or otherwise, is logged and does not
                    // stop serviceConnected from being set.
                    e.printStackTrace();
                }
                serviceConnected = true;
            } else {
                Toast.makeText(AudioActivity.this, "Connect to the service error, please try to restart the app.",
                        Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Registered in onCreate and unregistered in onDestroy. Three of the actions close the screen,
     * and the exit action shows a quit hint first.
     */
    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("music.bassbooster.equalizer.exit".equals(intent.getAction())) {
                Toast.makeText(AudioActivity.this, getString(R.string.quit_hint), Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else if ("music.bassbooster.equalizer.close_full_activity".equals(intent.getAction())) {
                finish();
            } else if ("music.bassbooster.equalizer.finish_audio_activity".equals(intent.getAction())) {
                finish();
            } else if (BroadcastActions.ActionRegistry.getInstance(context).getBoostOffAction()
                    .equals(intent.getAction())) {
                // Only the view is turned off here; neither the preference nor the service is
                // touched by this branch.
                volumeBoostView.setEnable(false);
                volumeBoostView.refresh();
            }
        }
    };


    // Message 1 hides the control panel
    public Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 hides the controls. Every message, including that one, still goes to
            // the superclass handler.
            if (msg.what == 1) {
                hideControls();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Default shared preferences for this context. This activity is registered on it as a change
     * listener in onCreate.
     */
    public SharedPreferences preferences;


    /**
     * Cancels pending hides. For example, if the panel is shown at 0 s and again at 2 s, without
     * this call the first message would still hide it at 3 s instead of 5 s.
     */
    public void cancelHideTimer() {
        hideHandler.removeMessages(1);
    }

    /**
     * Builds four rows in a fixed order: equalizer, player settings, notification settings, rate.
     * That order gives the positions 0 to 3 that onItemClick switches on. The "title" and "img"
     * keys must match the from-array passed to SimpleAdapter in initView.
     */
    public final List<Map<String, Object>> buildDrawerItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        Resources res = getResources();

        Map<String, Object> equalizerItem = new HashMap<>();
        equalizerItem.put("title", res.getString(R.string.equalizer));
        equalizerItem.put("img", R.drawable.icon_equalizer);
        items.add(equalizerItem);

        Map<String, Object> playerItem = new HashMap<>();
        playerItem.put("title", res.getString(R.string.player_setting));
        playerItem.put("img", R.drawable.ic_settings_remote_white_24dp);
        items.add(playerItem);

        Map<String, Object> notificationItem = new HashMap<>();
        notificationItem.put("title", res.getString(R.string.notification_setting));
        notificationItem.put("img", R.drawable.ic_notifications_white_24dp);
        items.add(notificationItem);

        Map<String, Object> rateItem = new HashMap<>();
        rateItem.put("title", res.getString(R.string.rate));
        rateItem.put("img", R.drawable.ic_star_white_24dp);
        items.add(rateItem);

        return items;
    }


    /**
     * The out-animation starts before each view is set to GONE. Only visible views are touched, so
     * a repeated call does nothing.
     */
    public final void hideControls() {
        if (controlPanel.getVisibility() == View.VISIBLE) {
            Animation dropUp = AnimationUtils.loadAnimation(this, R.anim.controlpanel_out);
            controlPanel.startAnimation(dropUp);
            bottomPanel.startAnimation(dropUp);
            controlPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            panelVisible = false;
        }
        // The popup's close view is hidden only while the popup is showing, which also avoids
        // touching popupCloseView when there is no popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popupCloseView.getVisibility() == View.VISIBLE) {
                Animation dropUp = AnimationUtils.loadAnimation(this, R.anim.controlpanel_out);
                popupCloseView.startAnimation(dropUp);
                popupCloseView.setVisibility(View.GONE);
                marqueeVisible = false;
            }
        }
    }

    /**
     * Posts message 1 after 3000 ms, which hideHandler turns into hideControls.
     */
    public void scheduleHide() {
        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * All marquee show and hide requests go through ActivityHelper.updateMarquee with this
     * activity and the marquee view.
     */
    public final void setMarqueeVisible(boolean visible) {
        ActivityHelper.updateMarquee(this, marqueeView, visible);
    }

    /**
     * Locked-closed stops the drawer from being swiped open. onResume unlocks it again after the
     * notification settings screen locks it. The null check covers calls made before initView.
     */
    public final void setDrawerLocked(boolean lock) {
        if (drawerLayout != null) {
            if (lock) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Registers playbackReceiver through a ReceiverRegistry kept in broadcastHelper so onDestroy
     * can unregister the same receiver. It then sets the initial button mode from the current
     * playback state.
     */
    public final void initData() {
        broadcastHelper = new ReceiverRegistry();
        broadcastHelper.register(this, playbackReceiver);
        updateControlState();
        refreshMusicState();
    }

    public final void refreshMusicState() {
        if (audioManager != null) {
            audioManager.isMusicActive();
        }
    }


    /**
     * Looks up and wires every view. The boost control is first loaded from VolumeSettings
     * preferences: maximum, value and enabled flag.
     */
    public void initView() {
        volumeBoostView = (VolumeBoostView) findViewById(R.id.controls);
        volumeBoostView.setVolumeMax(VolumeSettings.VolumePrefs.getMaxValue());
        volumeBoostView.setValue(VolumeSettings.VolumePrefs.getValue(this));
        volumeBoostView.setEnable(VolumeSettings.VolumePrefs.isEnabled(this));
        volumeBoostView.refresh();
        // Toggles are saved, shown and sent at once. Drag values are sent to the service live in
        // onValueChanged but saved only once in onStopChange, when the gesture ends.
        volumeBoostView.setOnPercentChangeListener(new VolumeBoostView.VolumeBoostListener() {
            @Override
            public void onEnableChanged(boolean on) {
                // Persisting first keeps the preference correct even if the service is unbound or
                // the remote call fails.
                VolumeSettings.VolumePrefs.setEnabled(AudioActivity.this, on);
                volumeBoostView.setEnable(on);
                volumeBoostView.refresh();
                if (musicService != null) {
                    try {
                        musicService.setBoostEnabled(on);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onTouchStart() {
                setVolumeTouching(true);
            }

            @Override
            public void onVibrate() {
                if (vibrationEnabled) {
                    // Pattern {0, 15} means no delay, then one 15 ms pulse. A repeat index of -1
                    // plays it once.
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onTouchEnd() {
                setVolumeTouching(false);
            }

            @Override
            public void onValueChanged(int vol) {
                DebugLog.log("value=" + vol);
                if (musicService != null) {
                    try {
                        musicService.setBoostGain(vol);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Saves only the final value of the gesture, read back from the view passed in.
            @Override
            public void onStopChange(VolumeBoostView volumeBoostView) {
                VolumeSettings.VolumePrefs.setValue(AudioActivity.this,
                        volumeBoostView.getValue());
            }
        });
        // The marquee animation is started here, and onDestroy stops it. Its visibility is set
        // separately, on whether music is playing right now.
        marqueeView = (MarqueeSweepGradientView) findViewById(R.id.marquee_sweep_gradient_view);
        marqueeView.start();
        setMarqueeVisible(audioManager != null && audioManager.isMusicActive());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);

        controlPanel = findViewById(R.id.control);
        controlPanel.setOnClickListener(this);
        openEqualizerView = findViewById(R.id.open_equalizer);
        drawerLayout = (DrawerLayout) findViewById(R.id.track_selector);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerButton = findViewById(R.id.drawer_button);
        startButton = findViewById(R.id.start_button);
        Log.e("TAGF", "AudioActivity_mIsStartEqualizerFirst=" + startEqualizerFirst);
        // In start-equalizer-first mode the drawer button and the open-equalizer entry are hidden
        // and the start button is shown. Otherwise the drawer list is filled and its button is
        // wired.
        if (startEqualizerFirst) {
            drawerLayout.setEnabled(false);
            drawerButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(this);
            openEqualizerView.setVisibility(View.GONE);
        } else {
            openEqualizerView.setVisibility(View.VISIBLE);
            openEqualizerView.setOnClickListener(this);
            SimpleAdapter drawerAdapter = new SimpleAdapter(this,
                    buildDrawerItems(), R.layout.drawer_list_item, new String[]{"title", "img"},
                    new int[]{R.id.title, R.id.list_img});
            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener(this);

            drawerLayout.setEnabled(true);
            drawerButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            drawerButton.setOnClickListener(this);
        }
        // This listener is added in both modes, but only acts when startEqualizerFirst is set.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            // Any drawer state change closes all drawers at once, so the drawer cannot stay open
            // in start-equalizer-first mode.
            public void onDrawerStateChanged(int newState) {
                if (startEqualizerFirst) {
                    drawerLayout.closeDrawers();
                }
            }

            public void onDrawerOpened(View drawerView) {
            }

            public void onDrawerClosed(View drawerView) {
            }
        });
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
        leftIndicator = (ImageView) findViewById(R.id.left);
        rightIndicator = (ImageView) findViewById(R.id.right);
        playingLayout = (RelativeLayout) findViewById(R.id.playing_panel);
        idleLayout = (RelativeLayout) findViewById(R.id.idle_play);
        idleLayout.setOnClickListener(this);
        actionLayout = (RelativeLayout) findViewById(R.id.play_panel);
        actionLayout.setOnClickListener(this);
        // The layouts are swapped only when music is active. Otherwise they keep the visibility
        // given by the layout file.
        if (systemAudioManager != null) {
            if (systemAudioManager.isMusicActive()) {
                idleLayout.setVisibility(View.GONE);
                playingLayout.setVisibility(View.VISIBLE);
            }
        }
        playStateImage = (ImageView) findViewById(R.id.play_state);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);
        // Starts in mode 1, so the buttons send media actions. initData's updateControlState may
        // switch this to mode 0 right after.
        setControlClickMode(1);
    }

    /**
     * Once a play-state broadcast has cleared autoStateEnabled, this always chooses mode 1 with
     * the play button hidden. Until then, it chooses from isMusicActive. For example, on a fresh
     * start with nothing playing it picks mode 0, shows the play button and hides the marquee.
     */
    public final void updateControlState() {
        if (!autoStateEnabled) {
            setControlClickMode(1);
            setPlayVisibility(View.GONE);
            return;
        }

        if (audioManager != null && audioManager.isMusicActive()) {
            setControlClickMode(1);
            setPlayVisibility(View.GONE);
        } else {
            setControlClickMode(0);
            setPlayVisibility(View.VISIBLE);
        }
    }

    // Mode 1 sends media button actions, any other mode opens the player controller
    public final void setControlClickMode(int mode) {
        // In mode 0 all three buttons share controllerToggleListener, so a tap on any of them
        // opens the player instead of sending a media action.
        View.OnClickListener playOrPause = mode == 1 ? playPauseListener : controllerToggleListener;
        View.OnClickListener prev = mode == 1 ? previousListener : controllerToggleListener;
        View.OnClickListener next = mode == 1 ? nextListener : controllerToggleListener;

        playStateImage.setOnClickListener(playOrPause);
        previousButton.setOnClickListener(prev);
        nextButton.setOnClickListener(next);
    }

    /**
     * The marquee is the inverse of the play button. VISIBLE hides the marquee, and GONE or
     * INVISIBLE shows it.
     */
    public final void setPlayVisibility(int visibility) {
        playButton.setVisibility(visibility);
        setMarqueeVisible(visibility != View.VISIBLE);
    }

    public ReceiverRegistry broadcastHelper;

    /**
     * Set from each metadata broadcast and reset to an empty string when the track is cleared.
     */
    public String currentTrackName = "";
    /**
     * Lets updateControlState follow AudioManager until the first play-state broadcast arrives.
     * After that, the broadcasts alone drive the play state.
     */
    public boolean autoStateEnabled = true;

    /**
     * Registered through broadcastHelper in initData. It handles three actions whose names are
     * resolved per context: metadata changed, play state changed and track cleared.
     */
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, so the equals checks below never see null.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (PlaybackActions.PlaybackActionNames.getMetaChangedAction(context).equals(action)) {
                String[] updatedNames = MediaUtils.TrackInfoHelper.updateFromIntent(intent, trackNameView,
                        trackArtistView);
                // resolveTrackName decides between the newly parsed names and the previous
                // currentTrackName.
                currentTrackName = MediaUtils.TrackInfoHelper.resolveTrackName(updatedNames, currentTrackName);
                // Names rejected by isValid still stay in the views; the user only gets the
                // illegal-id toast.
                boolean isLegal = MediaUtils.TrackInfoHelper.isValid(updatedNames);
                if (!isLegal) {
                    Toast.makeText(AudioActivity.this, getResources().getString(R.string.illegal_id), Toast.LENGTH_SHORT).show();
                }

            } else if (PlaybackActions.PlaybackActionNames.getPlayStateChangedAction(context)
                    .equals(intent.getAction())) {
                // Cleared before updateControlState is called below, so that call takes the fixed
                // mode-1 path.
                autoStateEnabled = false;
                // A missing "isPlaying" extra counts as paused.
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                if (isPlaying) {
                    playButton.setVisibility(View.GONE);
                    setMarqueeVisible(true);
                    idleLayout.setVisibility(View.GONE);
                    playingLayout.setVisibility(View.VISIBLE);
                    updateControlState();
                    playStateImage.setImageResource(R.drawable.button_pause);
                    controlPanel.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    panelVisible = true;
                    Animation animation = AnimationUtils.loadAnimation(AudioActivity.this, R.anim.controlpanel_in);
                    controlPanel.startAnimation(animation);
                    bottomPanel.startAnimation(animation);
                    cancelHideTimer();
                    scheduleHide();
                } else {
                    // The paused branch only hides the marquee and swaps the icon; the panels and
                    // layouts are left as they were.
                    setMarqueeVisible(false);
                    playStateImage.setImageResource(R.drawable.button_play);
                }
            } else if (PlaybackActions.PlaybackActionNames.getTrackClearedAction(context).equals(action)) {
                MediaUtils.TrackInfoHelper.clearTrackInfo(trackNameView, trackArtistView);
                currentTrackName = "";
            }

        }
    };

    /**
     * Opens the player through playbackController. The null check matters because the controller
     * is created at the end of onCreate, after initView and initData have already wired this
     * listener.
     */
    public final View.OnClickListener controllerToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps that arrive before the controller exists do nothing.
            if (playbackController != null) {
                playbackController.openPlayer();
            }
        }
    };

    /**
     * Mode-1 listeners. Each one hands a single media action to ButtonActions.ButtonHandler with
     * this activity as context.
     */
    public final View.OnClickListener playPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ButtonActions.ButtonHandler.togglePlayPause(AudioActivity.this);
        }
    };

    public final View.OnClickListener previousListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ButtonActions.ButtonHandler.previous(AudioActivity.this);
        }
    };

    public final View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ButtonActions.ButtonHandler.next(AudioActivity.this);
        }
    };

    /**
     * Created in onCreate after the views are built. It backs the player open and choose actions.
     */
    public PlaybackController playbackController;

    /**
     * Starts the service, reads preferences, inflates the layout, registers the exit receiver,
     * builds views and data, binds the service, shows the launch track text, then creates the
     * visualizer and playback controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startService keeps the service running on its own, apart from the binding that onDestroy
        // releases.
        startService(new Intent(AudioActivity.this, EQService.class));

        WindowHelper.configure(this, true);
        systemAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Window features must be requested before setContentView, so this stays ahead of the
        // inflate below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Both flags must be read before initView, which branches on startEqualizerFirst.
        vibrationEnabled = preferences.getBoolean("enable_vibration", true);
        startEqualizerFirst = preferences.getBoolean("start_equalizer_first", false);

        setContentView(R.layout.activity_audio);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The receiver listens for five actions; the boost-off name is looked up from
        // ActionRegistry and is not a fixed string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.bassbooster.equalizer.exit");
        filter.addAction("music.bassbooster.equalizer.updateui");
        filter.addAction("music.bassbooster.equalizer.close_full_activity");
        filter.addAction("music.bassbooster.equalizer.finish_audio_activity");
        filter.addAction(BroadcastActions.ActionRegistry.getInstance(this).getBoostOffAction());
        // A registration failure is logged and the screen carries on without the exit receiver.
        // onDestroy's unregister tolerates that by catching IllegalArgumentException.
        try {
            registerReceiver(exitReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView must come before initData, because initData changes the click listeners and
        // visibility of views that initView looks up.
        initView();
        initData();
        // finish only marks the activity to close, so the rest of onCreate still runs when binding
        // fails.
        serviceToken = ServiceBinder.bindToService(this, serviceConnection);
        if (serviceToken == null) {
            finish();
        }
        Intent intent;
        // The track views are looked up here, not in initView, so they stay null until this point.
        if ((intent = getIntent()) != null) {
            trackNameView = (TextView) findViewById(R.id.track_name);
            trackArtistView = (TextView) findViewById(R.id.track_artist);
            CharSequence trackName = intent.getStringExtra("trackName");
            CharSequence trackArtist = intent.getStringExtra("trackArtist");
            // A missing extra shows the fixed placeholder "unknow", the same text the drawer uses
            // when passing these values on.
            if (trackName == null) {
                trackName = "unknow";
            }
            if (trackArtist == null) {
                trackArtist = "unknow";
            }
            trackNameView.setText(trackName);
            trackArtistView.setText(trackArtist);
        }

        // The visualizer manager also receives this activity's pause, activity-result and
        // permission-result callbacks below.
        visualizerManager = new EqVisualizerManager(this);
        playbackController = new PlaybackController(this, 1, true);

        // These views get the drawer_nav_bg background only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openEqualizerView.setBackgroundResource(R.drawable.drawer_nav_bg);
            drawerButton.setBackgroundResource(R.drawable.drawer_nav_bg);
            startButton.setBackgroundResource(R.drawable.drawer_nav_bg);
        }
    }


    /**
     * Forwards the result to the helper classes and the visualizer first, then handles this
     * screen's own codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ActivityUtils.onActivityResult(this, requestCode, resultCode);
        ActivityHelper.onActivityResult(this, requestCode);
        if (visualizerManager != null) {
            visualizerManager.onActivityResult(requestCode);
        }
        // This test is on resultCode, not requestCode. Any screen returning 62 makes the marquee
        // follow the current music state.
        if (resultCode == 62) {
            setMarqueeVisible(audioManager.isMusicActive());
        }
        // 220 is the request code used for every equalizer launch. On return the boost view is
        // reloaded from its preferences.
        if (requestCode == 220) {
            volumeBoostView.setEnable(VolumeSettings.VolumePrefs.isEnabled(this));
            volumeBoostView.refresh();
            volumeBoostView.setValue(VolumeSettings.VolumePrefs.getValue(this));
        }
    }

    /**
     * Stops the marquee, unregisters both receivers and unbinds the service before calling the
     * superclass.
     */
    @Override
    public void onDestroy() {
        if (marqueeView != null) {
            marqueeView.stop();
        }
        // The null checks cover an onDestroy that follows a failed onCreate, where these fields
        // were never set.
        if (broadcastHelper != null) {
            broadcastHelper.unregister(this, playbackReceiver);
        }
        if (serviceToken != null) {
            ServiceBinder.unbindFromService(serviceToken);
        }
        if (exitReceiver != null) {
            try {
                unregisterReceiver(exitReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * The steps run in priority order: start-equalizer-first mode opens the equalizer and
     * finishes, an open drawer is closed, and otherwise ActivityHelper handles the back press with
     * the exit callback.
     */
    @Override
    public void onBackPressed() {
        if (startEqualizerFirst) {
            // Nếu bật startEqualizerFirst, mở EqualizerActivity rồi đóng AudioActivity
            Intent intent = new Intent(AudioActivity.this, EqualizerActivity.class);
            startActivityForResult(intent, 220);
            finish();
            return;
        }

        // Back with the drawer open only closes it and keeps the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // Passes whether the marquee is visible. ActivityHelper invokes the callback when the app
        // should exit through ActivityUtils.
        ActivityHelper.handleBackPressed(
                this,
                marqueeView.getVisibility() == View.VISIBLE,
                new ActivityHelper.BackPressCallback() {
                    @Override
                    public void onBackPressed() {
                        ActivityUtils.handleExit(AudioActivity.this);
                    }
                }
        );
    }

    /**
     * Finds the clicked view by identity in an if-else chain. The outer catch logs a
     * NullPointerException from any branch, such as a missing dialog or popup.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == cancelView) {
                dialog.cancel();
            } else if (v == rateView) {
                dialog.cancel();
                // The rate link points to a fixed package id, unlike drawer item 3, which uses
                // this app's own package name.
                Uri uri = Uri.parse((new StringBuilder())
                        .append("market://details?id=music.bassbooster.equalizer.pay").toString());
                // Tries the store app's launch intent turned into ACTION_VIEW. If that app is
                // missing, getLaunchIntentForPackage returns null, the NullPointerException is
                // caught, and a plain ACTION_VIEW intent for the same URI is tried.
                try {
                    Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.android.vending")
                            .setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (v == drawerButton) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            } else if (v == startButton) {
                // The start button opens the equalizer and closes this screen, while
                // openEqualizerView below keeps this screen on the back stack.
                Intent intent = new Intent(AudioActivity.this, EqualizerActivity.class);
                startActivityForResult(intent, 220);
                finish();
            } else if (v == openEqualizerView) {
                Intent intent = new Intent(AudioActivity.this, EqualizerActivity.class);
                startActivityForResult(intent, 220);
            } else if (v == popupCloseView) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    marqueeVisible = false;
                }
            } else if (v == playButton) {
                if (playbackController != null) {
                    playbackController.openPlayer();
                }
            } else if (v == idleLayout) {
                if (playbackController != null) {
                    playbackController.openPlayer();
                }
            } else if (v == actionLayout) {
                // The action layout asks the controller to choose a player, while the play button
                // and the idle layout open one.
                if (playbackController != null) {
                    playbackController.choosePlayer();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes isFinishing to the visualizer and drops it when finishing. When finishing it also
     * releases AppLifecycleUtils and clears ActivityHelper.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (visualizerManager != null) {
            visualizerManager.onPause(isFinishing());
            if (isFinishing()) {
                visualizerManager = null;
            }
        }
        // Release happens only on a real finish, so a plain pause keeps shared state for the
        // return.
        if (isFinishing()) {
            AppLifecycleUtils.release();
            ActivityHelper.clear();
        }
    }

    /**
     * Unlocks the drawer, then syncs the screen with AudioManager in two passes. The first sets
     * button, marquee and layout visibility; the second sets the play/pause icon. When music is
     * active, each pass shows the panels and restarts the hide timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Undoes the lock that drawer item 2 sets before opening the settings screen.
        setDrawerLocked(false);
        // Exceptions and NoClassDefFoundError are only logged, so the second pass below still
        // runs.
        try {
            if (playButton != null) {
                if (audioManager.isMusicActive()) {
                    playButton.setVisibility(View.GONE);
                    setMarqueeVisible(true);
                    idleLayout.setVisibility(View.GONE);
                    playingLayout.setVisibility(View.VISIBLE);
                    controlPanel.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    panelVisible = true;
                    Animation animation = AnimationUtils.loadAnimation(AudioActivity.this, R.anim.controlpanel_in);
                    controlPanel.startAnimation(animation);
                    bottomPanel.startAnimation(animation);
                    cancelHideTimer();
                    scheduleHide();
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    setMarqueeVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        }
        // This pass runs outside the try, so a null audioManager would throw here.
        if (playButton != null) {
            if (audioManager.isMusicActive()) {
                playStateImage.setImageResource(R.drawable.button_pause);
                controlPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                panelVisible = true;
                Animation animation = AnimationUtils.loadAnimation(AudioActivity.this, R.anim.controlpanel_in);
                controlPanel.startAnimation(animation);
                bottomPanel.startAnimation(animation);
                cancelHideTimer();
                scheduleHide();
            } else {
                playStateImage.setImageResource(R.drawable.button_play);
            }
        }
    }

    /**
     * Only the vibration key updates a field. Reading through the preferences field is the same as
     * reading the passed-in instance, because that is the object this listener was registered on.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("enable_vibration".equals(key)) {
            vibrationEnabled = preferences.getBoolean("enable_vibration", true);
        } else if ("start_equalizer_from_notification".equals(key)) {
            preferences.getBoolean("start_equalizer_from_notification", false);
        }
    }

    /**
     * Positions follow the row order built in buildDrawerItems.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 0: { // equalizer
                startActivityForResult(new Intent(AudioActivity.this, EqualizerActivity.class),
                        220);
                // Re-reads the stored preference instead of the startEqualizerFirst field, so a
                // change made since onCreate is honored.
                if (preferences.getBoolean("start_equalizer_first", false)) {
                    finish();
                }
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                }
                break;
            }
            case 1: {
                // Writes full_screen_model as false before launching, and this screen finishes
                // instead of waiting for a result.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("full_screen_model", false).apply();
                Intent intent = new Intent(this, EQActivity.class);
                intent.putExtra("waitForVisualizer", "wait");
                intent.putExtra("unfullscreen", "unfull");
                // Fields still null when the drawer is used get the "unknow" placeholder, matching
                // onCreate's default.
                intent.putExtra("trackName", trackNameView != null ? trackNameView.getText().toString() : "unknow");
                intent.putExtra("trackArtist", trackArtistView != null ? trackArtistView.getText().toString() : "unknow");
                startActivity(intent);
                finish();
                break;
            }
            case 2: {
                // Request 209 marks a return from the notification settings screen.
                startActivityForResult(new Intent(AudioActivity.this, Settings2Activity.class)
                        .putExtra("isMarqueeActivity", true), 209);

                // The drawer is locked only if it was open. onResume unlocks it when this screen
                // returns.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                    setDrawerLocked(true);
                }
                break;
            }
            case 3: {

                // Uses the running package's own store URI, with the same
                // store-app-then-generic-viewer fallback as the rate button in onClick.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                try {
                    Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.android.vending")
                            .setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes permission results on to the visualizer while it still exists, since onPause drops it
     * on finish.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (visualizerManager != null) {
            visualizerManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
