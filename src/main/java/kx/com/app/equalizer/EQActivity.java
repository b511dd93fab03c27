/*
 * Runs the main equalizer screen: it binds to EQService through the IEQService interface, mirrors
 * the service's band levels, bass and virtualizer strengths, reverb preset and volume boost into
 * seek bars, rotary knobs and a boost view, and sends user changes back. Service state arrives in
 * two ways: a one-time sync in onServiceReady, which waits until both the binding and a window
 * focus event have happened, and later broadcasts handled by uiUpdateReceiver. The
 * isFullyConnected flag holds back band writes from the seek bars until that sync has finished.
 * The shown preset name comes from comparing the service's band levels with the list loaded from
 * PresetDatabase, falling back to the default string when nothing matches. The activity also
 * drives playback buttons, the marquee lights, a 3D flip between the volume and bass panels,
 * banner ads and a rotating promo view.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.eqlibrary.view.EqHorizontalLinearLayoutCompat;
import com.fenvaro.eqlibrary.view.EqHorizontalScrollView;
import com.fenvaro.marquee.MarqueeMaskView;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.visualizerlib.eq.EqVisualizerManager;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kx.com.app.equalizer.views.ArcProgressView;
import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;
import kx.com.app.equalizer.views.EqualizerSeekBar;
import kx.com.app.equalizer.views.RotatView;
import kx.com.app.equalizer.views.VolumeBoostView;

import unnamed.ThemedActivity;
import unnamed.EqPreset;
import unnamed.PlaybackController;
import unnamed.AppInfoListener;
import unnamed.ReverbPrefs;
import unnamed.Rotate3dAnimation;
import unnamed.PresetDatabase;
import unnamed.ServiceBinder;
import unnamed.TrackInfoHelper;
import unnamed.AppContext;
import unnamed.VolumeSettings;
import unnamed.DisplayUtils;
import unnamed.MarqueeHelper;
import unnamed.PresetListAdapter;
import unnamed.ActivityHelper;
import unnamed.RequestHelper;
import unnamed.ActivityUtils;
import unnamed.AppLifecycleUtils;
import unnamed.ThemeConfig;
import unnamed.ThemeConfigBuilder;
import unnamed.PresetStore;
import unnamed.MarqueeDialog;
import unnamed.ReceiverRegistry;
import unnamed.MarqueeInitializer;
import unnamed.WindowHelper;
import unnamed.MarqueeConfig;
import unnamed.DebugLog;
import unnamed.AdManager;
import unnamed.AdLayoutFactory;
import unnamed.BroadcastActions;
import unnamed.EqBands;
import unnamed.AdCallback;
import unnamed.EqLayoutConfig;
import unnamed.PlaybackActions;
import unnamed.AppInfo;
import unnamed.ButtonActions;

/**
 * Listens to its own default SharedPreferences for the vibration, reverb and start-up options,
 * serves as the click listener for the views that register it in initView and onCreate, and
 * receives app-info and visualizer callbacks.
 */
public class EQActivity extends ThemedActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AppInfoListener, EqVisualizerManager.OnVisualizerListener {


    /**
     * Runs the promo refresh loop that onResume starts; onDestroy removes its pending callback.
     */
    public Handler handler = new Handler();
    public View promoView;
    public TextView promoText;
    public ImageView promoImage;


    public RelativeLayout playingLayout;
    public RelativeLayout idleLayout;
    public LinearLayout adContainer;
    public LinearLayout adLayout;
    public AdView adView;

    /**
     * Name last shown in presetNameText and passed to the service with setPresetName; it holds the
     * default string whenever the bands match no stored preset.
     */
    public String currentPresetName;

    public EqHorizontalScrollView scrollView;
    public EqHorizontalLinearLayoutCompat seekBarContainer;

    public MarqueeSweepGradientView marqueeTop;
    public MarqueeSweepGradientView marqueeBottom;

    public MarqueeDialog marqueeDialog;

    /**
     * Builds the dialog colour scheme from colour resources for the themed base class on each
     * call.
     */
    @Override
    public ThemeConfig getDialogTheme() {
        ThemeConfigBuilder builder = new ThemeConfigBuilder();
        builder.setBackgroundColor(this.getResources().getColor(R.color.dialog_bg));
        builder.setContentBackgroundColor(this.getResources().getColor(R.color.dialog_content_bg));
        builder.setTextColor(this.getResources().getColor(R.color.text_color));
        builder.setDividerColor(this.getResources().getColor(R.color.divide_lines));
        builder.setPressedColor(this.getResources().getColor(R.color.dialog_btn_pressed_bg));
        return builder.build();
    }

    public ConstraintLayout rootLayout;
    public View volumePanel;
    public View bassPanel;

    public SharedPreferences sharedPrefs;
    public AudioManager audioManager;

    //Dialogs
    public PopupWindow presetPopup;
    public PopupWindow optionsPopup;
    /**
     * Static, so it is shared by every instance of this activity; it is reloaded from
     * presetManager on start-up, on a bands-changed broadcast, before the preset popup opens and
     * after a rename.
     */
    public static List<EqPreset> presetEqualizers;

    //Views
    public PresetStore presetManager;
    /**
     * One bar per band, indexed by band number, so index i always addresses service band i
     * whatever the visual order.
     */
    public EqualizerSeekBar[] seekBars;
    public RotatView bassKnob;
    public RotatView virtKnob;
    public ImageView enableButton;
    public TextView presetNameText;
    public TextView reverbTypeText;
    public ImageView playImage;
    public ImageView playPauseImage;
    public ImageView middleImage;
    public ImageView rightImage;
    public VolumeBoostView volumeBoostView;

    public ArcProgressView bassArc;
    public ArcProgressView virtArc;

    public View visualizerButton;
    public View backView;
    public ImageView menuButton;

    public View lockButton;

    /**
     * Knob position cut into 12 steps (0 to 12); onDegreeChanged vibrates only when this step
     * changes, and the service sync and the bass-changed broadcast reset it so that a later drag
     * starts from the right step.
     */
    public int bassLevel;
    public int virtLevel;

    public boolean vibrationEnabled = false;
    public boolean isResumed = false;
    /**
     * Set true at the end of onServiceReady and false in onDestroy; until then, onProgressChanged
     * sends no band levels to the service and does not rename the preset.
     */
    public boolean isFullyConnected = false;
    /**
     * True when the current bands match no stored preset; it decides whether the preset popup
     * shows its store button.
     */
    public boolean isDefaultPreset = false;
    /**
     * Cleared by the first play-state broadcast, after which updatePlayControls always takes its
     * mode 1 branch.
     */
    public boolean isPlayerVisible = true;
    public boolean playing;
    /**
     * Set in onServiceConnected and cleared by onServiceReady, so the full sync runs once per
     * connection even though focus changes call onServiceReady again.
     */
    public boolean isServiceConnected = false;
    /**
     * Set on every focus change whatever hasFocus is, so after the first focus event only the
     * connection flag gates onServiceReady.
     */
    public boolean windowFocused = false;
    public boolean startFromNotification = false;
    public boolean startEqualizerFirst = false;
    public boolean mIsEnableReverb = true;

    /**
     * Indexed with a shift: service reverb preset 0 shows entry 6, and presets 1 to 6 show entries
     * 0 to 5.
     */
    public String[] reverbTypeNames;

    /**
     * Returns a new filtered bitmap rotated about the origin; for example, 90 degrees turns a 100
     * by 40 bitmap into a 40 by 100 one.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Installed on all three control images in mode 0, when no music is active, so any of them
     * toggles playback.
     */
    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playController != null) {
                playController.togglePlayback();
            }
        }
    };

    /**
     * The previous, next and stop listeners are installed in mode 1 and hand the action to
     * ButtonActions with this activity as context.
     */
    public final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonActions.Companion.previous(EQActivity.this);
        }
    };

    public final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonActions.Companion.next(EQActivity.this);
        }
    };

    public final View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonActions.Companion.stop(EQActivity.this);
        }
    };

    public TextView trackNameText;
    public TextView trackArtistText;

    public View closeButton;
    public View settingsView;

    public Vibrator vibrator;
    public IEQService equalizerService = null;
    public ReceiverRegistry mRegistry;

    /**
     * Registered through mRegistry in initData and unregistered in onDestroy; it handles track
     * metadata changes, play-state changes and track clearing from the player.
     */
    public BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                final String action = intent.getAction();
                if (PlaybackActions.Companion.getMetaChangedAction(context).equals(action)) {
                    // Fills the two text views from the intent extras; a result that fails isValid
                    // only produces a toast and leaves whatever parseTrackInfo wrote.
                    String[] trackInfo = TrackInfoHelper.Companion.parseTrackInfo(intent, EQActivity.this.trackNameText, EQActivity.this.trackArtistText);
                    if (!TrackInfoHelper.Companion.isValid(trackInfo))
                        Toast.makeText(EQActivity.this, EQActivity.this.getResources().getString(R.string.unable_load_metadata), Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals(PlaybackActions.Companion.getPlayStateChangedAction(context))) {
                    // After any play-state broadcast, updatePlayControls stops looking at
                    // AudioManager and keeps the previous, next and stop mode.
                    isPlayerVisible = false;
                    // Only a playing state switches from the idle layout to the playing layout; a
                    // pause just swaps the icon and turns the marquee off, leaving the playing
                    // layout shown.
                    if (intent.getBooleanExtra("isPlaying", false)) {
                        updateMarquee(true);
                        updatePlayControls();
                        EQActivity.this.idleLayout.setVisibility(View.GONE);
                        EQActivity.this.playingLayout.setVisibility(View.VISIBLE);
                        EQActivity.this.playPauseImage.setImageResource(R.drawable.pause);
                        playing = true;
                    } else {
                        updateMarquee(false);
                        EQActivity.this.playPauseImage.setImageResource(R.drawable.play);
                    }
                } else if (PlaybackActions.Companion.getTrackClearedAction(context).equals(action))
                    TrackInfoHelper.Companion.reset(trackNameText, trackArtistText);
            }

        }
    };

    /**
     * The binder is wrapped as IEQService here; everything else reads equalizerService and checks
     * it for null before use, because the disconnect callback clears it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            equalizerService = IEQService.Stub.asInterface(service);
            isServiceConnected = true;
            // Does nothing yet if the window has not had a focus event; in that case
            // onWindowFocusChanged runs the sync later.
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isFullyConnected stays true after a disconnect, so callers depend on the null check
            // of equalizerService rather than on that flag.
            equalizerService = null;
        }
    };

    public ServiceBinder.ServiceBindingToken serviceToken;

    /**
     * Registered in onCreate for eight actions and unregistered in onDestroy; each branch
     * refreshes one part of the UI from the service or from the intent.
     */
    public BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("music.bassbooster.equalizer.exit".equals(intent.getAction())) {
                Toast.makeText(EQActivity.this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
                finish();
            } else if (BroadcastActions.Companion.getInstance(context).getVolumeBoostOffAction().equals(intent.getAction())) {

                volumeBoostView.setEnable(false);
                volumeBoostView.refresh();
            } else if (BroadcastActions.Companion.getInstance(context).getBandsChangedAction().equals(intent.getAction())) {
                DebugLog.log("CHANGED_TEN");
                // Bands changed in the service: the seek bars are rebuilt so that the array length
                // and the views follow the current EqBands.getCount() again before levels are read
                // into them.
                presetEqualizers = presetManager.getPresets();
                seekBarContainer.removeAllViews();
                initSeekBars();
                // One try block covers the whole resync, so a failing call, including a null
                // service, stops the remaining steps and only prints the trace.
                try {
                    for (int i = 0; i < EqBands.getCount(); i++) {
                        seekBars[i].setDBValue(equalizerService.getBandLevel(i));
                    }
                    // Starts from the default name, then the loop below replaces it with the first
                    // preset whose every band matches; with two presets holding identical levels,
                    // the earlier one in the list wins.
                    presetNameText.setText(R.string.cdefault);
                    currentPresetName = getString(R.string.cdefault);
                    if (equalizerService != null) {
                        equalizerService.setPresetName(currentPresetName);
                    }
                    isDefaultPreset = true;
                    for (int i = 0; i < presetEqualizers.size(); i++) {
                        if (!isCurrentPreset(i)) {
                            continue;
                        }
                        presetNameText.setText(presetEqualizers.get(i).getName());
                        currentPresetName = presetEqualizers.get(i).getName();
                        if (equalizerService != null) {
                            equalizerService.setPresetName(currentPresetName);
                        }
                        isDefaultPreset = false;
                        break;
                    }
                    // Only the disabled case touches the new bars; when the equalizer is on, only
                    // the button image is set.
                    if (!equalizerService.isEqualizerEnabled()) {
                        for (int i = 0; i < EqBands.getCount(); i++) {
                            seekBars[i].setEnable(false);
                            seekBars[i].setEqEnable(false);
                        }
                        enableButton.setImageResource(R.drawable.eq_btn_off);
                    } else {
                        enableButton.setImageResource(R.drawable.eq_btn_on);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("music.bassbooster.equalizer.updateui".equals(intent.getAction())) {
                // Brings every control into line with the service's enabled flag: disabled
                // controls are greyed with rgb 82,82,82, enabled ones use the lighter rgb
                // 209,209,209, and the knob arcs swap images.
                if (equalizerService != null) {
                    try {
                        if (!equalizerService.isEqualizerEnabled()) {
                            for (int i = 0; i < EqBands.getCount(); i++) {
                                seekBars[i].setEnable(false);
                                seekBars[i].setEqEnable(false);
                            }
                            presetNameText.setEnabled(false);
                            presetNameText.setTextColor(Color.rgb(82, 82, 82));
                            reverbTypeText.setEnabled(false);
                            reverbTypeText.setTextColor(Color.rgb(82, 82, 82));
                            enableButton.setImageResource(R.drawable.eq_btn_off);
                            virtKnob.setEnabled(false);
                            bassKnob.setEnabled(false);
                            bassArc.setImageResource(R.drawable.knob_arc_disable);
                            virtArc.setImageResource(R.drawable.knob_arc_disable);
                        } else {
                            for (int i = 0; i < EqBands.getCount(); i++) {
                                seekBars[i].setEnable(true);
                                seekBars[i].setEqEnable(true);
                            }
                            presetNameText.setEnabled(true);
                            presetNameText.setTextColor(Color.rgb(209, 209, 209));
                            reverbTypeText.setEnabled(true);
                            reverbTypeText.setTextColor(Color.rgb(209, 209, 209));
                            enableButton.setImageResource(R.drawable.eq_btn_on);

                            virtKnob.setEnabled(true);
                            bassKnob.setEnabled(true);
                            bassArc.setImageResource(R.drawable.knob_arc);
                            virtArc.setImageResource(R.drawable.knob_arc);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (BroadcastActions.Companion.getInstance(EQActivity.this).getPresetSelectedAction().equals(intent.getAction())) {
                // The preset index comes from the extra, defaulting to 0; a missing list or an
                // out-of-range index ignores the broadcast instead of throwing.
                int index = intent.getIntExtra("eq_position", 0);
                if (presetEqualizers == null || index < 0 || index >= presetEqualizers.size()) {
                    return;
                }
                currentPresetName = presetEqualizers.get(index).getName();
                isDefaultPreset = false;
                presetNameText.setText(currentPresetName);
                if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                }
                for (int i = 0; i < EqBands.getCount(); i++) {
                    // Moves each bar to the chosen preset's level; the name is set above without
                    // calling setPresetName on the service.
                    seekBars[i].setDBValue(presetEqualizers.get(index).getBandLevel(i));
                }
            } else if (BroadcastActions.Companion.getInstance(EQActivity.this).getBassChangedAction().equals(intent.getAction())) {
                // Keeps this starting value if the service is null or the call throws.
                float bassStrength = 660;
                try {
                    if (equalizerService != null) {
                        bassStrength = equalizerService.getBassLevel();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The strength is mapped linearly onto the knob's sweep: strength / max *
                // arcRange + minDegree. For example, with a max of 1000, a range of 270 and a
                // start of 45, a strength of 500 gives 0.5 * 270 + 45 = 180 degrees.
                bassKnob.setDegreeInvalidate((bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree);
                bassArc.setDegree((bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree);
                // Float division before the cast: a strength of 500 with a max of 1000 gives (int)
                // 6.0 = 6, the step that the next knob drag compares with.
                bassLevel = (int) (bassStrength / EQService.maxBassLevel * 12);
            } else if (BroadcastActions.Companion.getInstance(EQActivity.this).getVirtualizerChangedAction().equals(intent.getAction())) {
                float virtualizerStrength = 660;
                try {
                    if (equalizerService != null) {
                        virtualizerStrength = equalizerService.getVirtualizerLevel();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Same mapping as the bass branch above, using the virtualizer knob's own range
                // and start angle.
                virtKnob.setDegreeInvalidate((virtualizerStrength / EQService.maxVirtualizerLevel) * virtKnob.arcRange + virtKnob.minDegree);
                virtArc.setDegree((virtualizerStrength / EQService.maxVirtualizerLevel) * virtKnob.arcRange + virtKnob.minDegree);
                virtLevel = (int) (virtualizerStrength / EQService.maxVirtualizerLevel * 12);
            } else if ("music.bassbooster.equalizer.EQActivity".equals(intent.getAction())) {
                if (startFromNotification) {
                    if (bassPanel.getVisibility() != View.VISIBLE) {
                        if (visualizerManager != null)
                            visualizerManager.hideVisuzlizer();
                        switchPanel(visualizerButton);
                    }

                } else {
                    if (bassPanel.getVisibility() == View.VISIBLE) {
                        if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                            presetPopup.dismiss();
                        }
                        if (optionsPopup != null && optionsPopup.isShowing() && !isFinishing()) {
                            optionsPopup.dismiss();
                        }
                        switchPanel(backView);
                    }
                }
            }
        }
    };

    /**
     * Used once, to post initRunnable from onCreate so that binding starts after onCreate has
     * returned.
     */
    public Handler initHandler = new Handler();
    public EqVisualizerManager visualizerManager;
    /**
     * Reposts itself every 5000 ms while isResumed is true; onPause clears the flag so the loop
     * ends at its next run, and onResume starts it again.
     */
    public Runnable updatePromoRunnable = new Runnable() {

        @Override
        public void run() {
            ActivityUtils.updatePromo(EQActivity.this, promoView, promoImage, promoText);
            if (isResumed) {
                handler.postDelayed(updatePromoRunnable, 5000);
            }
        }
    };
    public Handler seekUpdateHandler = new Handler();
    /**
     * Reloads every bar from the service through refreshSeekBars; onDestroy removes any pending
     * run of it.
     */
    public Runnable seekUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            refreshSeekBars();
        }
    };

    /**
     * Compares every band of the service with the preset at presetIndex and stops at the first
     * difference; for example, with 10 bands and a difference at band 2 it returns false after
     * three service calls. A RemoteException also counts as no match, but the caller must make
     * sure equalizerService is not null.
     */
    public final boolean isCurrentPreset(int presetIndex) {
        for (int i = 0; i < EqBands.getCount(); i++) {
            try {
                if (equalizerService.getBandLevel(i) != presetEqualizers.get(presetIndex).getBandLevel(i)) {
                    return false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Creates a new dialog on each call and replaces lockDialog and the two button fields; both
     * buttons route to onClick, which tells them apart by object identity.
     */
    public final void showLockDialog() {
        lockDialog = new Dialog(this);
        // The dialog is shown first and its content view is set on the window afterwards; when the
        // activity is finishing it is built but never shown.
        if (!isFinishing()) {
            lockDialog.show();
        }
        lockDialog.setCanceledOnTouchOutside(false);
        View lockContentView = LayoutInflater.from(this).inflate(R.layout.bass_alert_dialog, null);
        Window window = lockDialog.getWindow();
        if (window != null) {
            try {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            window.setContentView(lockContentView);
        }
        dialogCancelView = lockContentView.findViewById(R.id.dialog_close_tv);
        dialogPayView = lockContentView.findViewById(R.id.go_to_pay_tv);
        dialogCancelView.setOnClickListener(this);
        dialogPayView.setOnClickListener(this);
    }


    public View dialogCancelView;
    public View dialogPayView;

    public Dialog lockDialog;

    /**
     * Decodes the resource at full size and wraps a copy rotated by 90 degrees; used for the
     * marquee border and light images.
     */
    public final Drawable getRotatedDrawable(int resid) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        return new BitmapDrawable(getResources(), rotateBitmap(90, bitmap));
    }

    /**
     * Needs audioManager to be set already, which onCreate does before initView; the marquee
     * starts lit only when music is active.
     */
    public final void initMarquee() {
        MarqueeInitializer.init(this, 4, false);
        marqueeTop = (MarqueeSweepGradientView) findViewById(R.id.light_tabs);
        marqueeBottom = (MarqueeSweepGradientView) findViewById(R.id.light_gh);
        updateMarquee(audioManager != null && audioManager.isMusicActive());

    }

    /**
     * Fills a MarqueeConfig builder and applies it with apply(); onActivityResult calls this
     * before it creates a MarqueeDialog.
     */
    public final void initMarqueeConfig() {
        MarqueeConfig.Builder builder = new MarqueeConfig.Builder();
        builder.setTitleColor(Color.parseColor("#00B8FE"));
        builder.setIconRes(2131231205);
        builder.setAccentColor(Color.parseColor("#00B8FE"));
        builder.setShowIcon(true);
        builder.setBackgroundRes(R.drawable.dialog_bg);
        builder.setCancelRes(R.drawable.ic_dialog_cancel);
        builder.setOkRes(R.drawable.ic_dialog_ok);
        builder.setBorderDrawable(getRotatedDrawable(R.drawable.xuan_guang_border_l));
        builder.setLightDrawable(getRotatedDrawable(R.drawable.xuan_guang_light_l));
        builder.setLightReverseDrawable(getRotatedDrawable(R.drawable.xuan_guang_light_r));
        builder.setSwitchOnRes(2131230912);
        builder.setSwitchOffRes(2131230911);
        builder.setCheckOnRes(2131230912);
        builder.setCheckOffRes(2131230911);
        builder.setFullscreen(false);
        builder.apply();
    }

    /**
     * Rebuilt each time the preset name is tapped, so the list, the store button and the width
     * reflect the current state; the popup is as wide as presetNameText.
     */
    public final void initPresetPopup() {
        presetPopup = null;
        presetEqualizers = presetManager.getPresets();
        View popupView = getLayoutInflater().inflate(R.layout.presets_popup, null);
        ListView listView = (ListView) popupView.findViewById(R.id.popup_list);
        TextView storeButton = (TextView) popupView.findViewById(R.id.preset_store_tv);
        storeButton.setOnClickListener(new StorePresetClickListener(this));

        // Storing is offered only when the current bands match no stored preset.
        if (isDefaultPreset) {
            storeButton.setVisibility(View.VISIBLE);
        } else {
            storeButton.setVisibility(View.GONE);
        }
        PresetListAdapter popupListAdapter = new PresetListAdapter(EQActivity.this, presetEqualizers);
        listView.setAdapter(popupListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Picking a preset sets the name locally and on the service first, then moves each
                // seek bar to that preset's level.
                presetNameText.setText(presetEqualizers.get(position).getName());
                currentPresetName = presetEqualizers.get(position).getName();
                isDefaultPreset = false;
                if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                }
                try {
                    if (equalizerService != null) {
                        equalizerService.setPresetName(currentPresetName);
                    }
                    for (int i = 0; i < EqBands.getCount(); i++) {
                        seekBars[i].setCurrentDBValue(presetEqualizers.get(position).getBandLevel(i));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {

                // Vibration pattern of 0 ms delay then 30 ms on; -1 means it does not repeat.
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 30}, -1);
                if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                }
                // The rename dialog replaces the popup: the popup is dismissed, the field is
                // filled with the current name and the keyboard is forced open.
                final Dialog dialog = new Dialog(EQActivity.this);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                View contentView = LayoutInflater.from(EQActivity.this).inflate(R.layout.rename_dialog, null);
                Window window = dialog.getWindow();
                if (window != null) {
                    try {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    window.setContentView(contentView);
                }
                final EditText editText = (EditText) contentView.findViewById(R.id.rename_etv);
                editText.setText(presetEqualizers.get(index).getName());
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) EQActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                contentView.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the deleted preset is the one shown, the screen and the service fall
                        // back to the default name; the bands themselves are left unchanged.
                        presetManager.deletePreset(presetEqualizers.get(index));
                        if (presetNameText.getText().equals(presetEqualizers.get(index).getName())) {
                            presetNameText.setText(R.string.cdefault);
                            currentPresetName = getString(R.string.cdefault);
                            isDefaultPreset = true;
                            if (equalizerService != null) {
                                try {
                                    equalizerService.setPresetName(currentPresetName);
                                } catch (RemoteException e) {
                                }
                            }
                        }
                        // Removed from the in-memory list only after the name check above, which
                        // still reads the item at index; later items shift down one place.
                        presetEqualizers.remove(index);
                        InputMethodManager inputManager = (InputMethodManager) EQActivity.this.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (inputManager.isActive()) {
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        if (dialog.isShowing() && !isFinishing())
                            dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejects both empty and whitespace-only names with a toast and keeps the
                        // dialog open.
                        if (!editText.getText().toString().equals("") && !editText.getText().toString().trim().isEmpty()) {
                            try {
                                // name before the rename, to tell whether the shown preset is the renamed one
                                String oldName = presetEqualizers.get(index).getName();
                                presetManager.renamePreset(presetEqualizers.get(index), editText.getText().toString());
                                // The list is reloaded from the store so that it holds the new
                                // name.
                                presetEqualizers = presetManager.getPresets();
                                if (presetNameText.getText().equals(oldName)) {
                                    presetNameText.setText(editText.getText().toString());
                                    currentPresetName = editText.getText().toString();
                                    if (equalizerService != null) {
                                        equalizerService.setPresetName(currentPresetName);
                                    }
                                    isDefaultPreset = false;
                                }
                                InputMethodManager inputManager = (InputMethodManager) EQActivity.this.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                if (inputManager.isActive()) {
                                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }
                                if (dialog.isShowing() && !isFinishing()) {
                                    dialog.dismiss();
                                }

                            } catch (Exception e) {
                                // A store error whose message starts with "UNIQUE" means the name
                                // is taken and shows a toast; any other exception leaves the
                                // dialog open without a message. String.valueOf turns a null
                                // message into "null", so startsWith cannot throw.
                                if (String.valueOf(e.getMessage()).startsWith("UNIQUE"))
                                    Toast.makeText(EQActivity.this, getString(R.string.preset_name_exists), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EQActivity.this, getString(R.string.preset_empty_name), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                return false;
            }
        });
        // Sized to the preset label's current width and as tall as its content needs; focusable so
        // that it takes touches and the back key.
        presetPopup = new PopupWindow(popupView, presetNameText.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        presetPopup.setOutsideTouchable(true);
        try {
            // On older platform versions a PopupWindow closes on outside touches only when it has
            // a background, so an empty BitmapDrawable is set.
            presetPopup.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        presetPopup.setFocusable(true);
        presetPopup.setAnimationStyle(R.style.PopupWindowAnimation);
    }

    /**
     * Sizes the array from EqBands.getCount() and tags each bar with its band index; the caller
     * must empty seekBarContainer first, as the bands-changed branch does, or the old bars stay in
     * the layout.
     */
    public final void initSeekBars() {
        seekBars = new EqualizerSeekBar[EqBands.getCount()];
        // reversed layouts add the seek bars from the last band to the first
        if (EqLayoutConfig.Companion.getInstance().isReversed()) {
            for (int i = EqBands.getCount() - 1; i >= 0; i--) {

                EqualizerSeekBar seekBar = (EqualizerSeekBar) LayoutInflater.from(this).inflate(R.layout.seekbar_layout, null);
                seekBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                seekBars[i] = seekBar;
                seekBars[i].setTag(i);
                // Reversed layouts insert band i at position count-1-i; with 10 bands, band 9 goes
                // to slot 0, band 8 to slot 1 and band 0 to slot 9, so the bands read from last to
                // first.
                seekBarContainer.addView(seekBar, EqBands.getCount() - 1 - i);
            }
        } else
            for (int i = 0; i < EqBands.getCount(); i++) {
                EqualizerSeekBar seekBar = (EqualizerSeekBar) LayoutInflater.from(this).inflate(R.layout.seekbar_layout, null);
                seekBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                seekBars[i] = seekBar;
                seekBars[i].setTag(i);
                seekBarContainer.addView(seekBar, i);
            }


        for (int i = 0; i < EqBands.getCount(); i++) {
            // A final copy of the loop index, so each listener writes its own band.
            final int index = i;
            seekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStep() {
                    if (vibrationEnabled)
                        vibrator.vibrate(new long[]{0, 15}, -1);
                }

                @Override
                public void onProgressChanged(final int level, boolean fromUser, boolean preset, boolean setDB) {
                    try {
                        if (equalizerService != null && isFullyConnected) {
                            equalizerService.setBandLevel(index, level);
                            if (!preset) {
                                boolean isPreset = false;
                                String bandLevelsText = equalizerService.getBandLevelsText();
                                int i;
                                for (i = 0; i < presetEqualizers.size(); i++) {
                                    // Relies on the service formatting its levels exactly like
                                    // Arrays.toString, for example "[300, 0, -200]"; the first
                                    // preset with an equal string gives the name, and no match
                                    // selects the default name.
                                    if (bandLevelsText.equals(Arrays.toString(presetEqualizers.get(i).getBandLevels()))) {
                                        isPreset = true;
                                        break;
                                    }
                                }
                                if (isPreset) {
                                    currentPresetName = presetEqualizers.get(i).getName();
                                    presetNameText.setText(currentPresetName);
                                    isDefaultPreset = false;
                                } else {
                                    if (isFullyConnected) {
                                        currentPresetName = getString(R.string.cdefault);
                                        presetNameText.setText(currentPresetName);
                                        isDefaultPreset = true;
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStopTracking() {
                    if (equalizerService != null) {
                        try {
                            equalizerService.setPresetName(currentPresetName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the one-time sync once both the connection and a focus event have happened; clearing
     * isServiceConnected straight away keeps later focus changes from running it again.
     */
    public final void onServiceReady() {
        if (!isServiceConnected || !windowFocused) return;
        isServiceConnected = false;

        DebugLog.debug("onFinishServiceConnected");
        if (equalizerService != null) {
            // Tells the request helper that the service is ready and clears the service's static
            // waitingForClient flag before any state is read.
            RequestHelper.onServiceConnected(this);

            EQService.waitingForClient = false;

            try {
                for (int i = 0; i < EqBands.getCount(); i++) {
                    // Seeds every bar from the service before the preset name is derived from
                    // those levels.
                    seekBars[i].setInitDbValue(equalizerService.getBandLevel(i));
                }
                presetNameText.setText(R.string.cdefault);
                currentPresetName = getString(R.string.cdefault);
                if (equalizerService != null) {
                    equalizerService.setPresetName(currentPresetName);
                }
                isDefaultPreset = true;
                for (int i = 0; i < presetEqualizers.size(); i++) {
                    if (!isCurrentPreset(i)) {
                        continue;
                    }
                    presetNameText.setText(presetEqualizers.get(i).getName());
                    currentPresetName = presetEqualizers.get(i).getName();
                    if (equalizerService != null) {
                        equalizerService.setPresetName(currentPresetName);
                    }
                    isDefaultPreset = false;
                    break;
                }
                // Uses the same shifted mapping as onSharedPreferenceChanged: preset 0 shows entry
                // 6 and presets 1 to 6 show entries 0 to 5; other values leave the label as it is.
                switch (equalizerService.getReverbPreset()) {
                    case 0:
                        reverbTypeText.setText(reverbTypeNames[6]);
                        break;
                    case 1:
                        reverbTypeText.setText(reverbTypeNames[0]);
                        break;
                    case 2:
                        reverbTypeText.setText(reverbTypeNames[1]);
                        break;
                    case 3:
                        reverbTypeText.setText(reverbTypeNames[2]);
                        break;
                    case 4:
                        reverbTypeText.setText(reverbTypeNames[3]);
                        break;
                    case 5:
                        reverbTypeText.setText(reverbTypeNames[4]);
                        break;
                    case 6:
                        reverbTypeText.setText(reverbTypeNames[5]);
                        break;
                    default:
                        break;
                }
                float bassStrength = equalizerService.getBassLevel();

                // Uses the same strength-to-degree mapping as the broadcast handler, but through
                // setDegree rather than setDegreeInvalidate.
                bassKnob.setDegree((bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree);
                bassArc.setDegree((bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree);
                bassLevel = (int) (bassStrength / EQService.maxBassLevel * 12);
                float virtualizerStrength = equalizerService.getVirtualizerLevel();
                virtKnob.setDegree((virtualizerStrength / EQService.maxVirtualizerLevel) * virtKnob.arcRange + virtKnob.minDegree);
                virtArc.setDegree((virtualizerStrength / EQService.maxVirtualizerLevel) * virtKnob.arcRange + virtKnob.minDegree);
                virtLevel = (int) (virtualizerStrength / EQService.maxVirtualizerLevel * 12);

                // Greys out and disables the bars, the knobs and both labels when the service
                // reports the equalizer off; the enabled branch restores the colours and knob arcs
                // but leaves the bars as they are.
                if (!equalizerService.isEqualizerEnabled()) {
                    for (int i = 0; i < EqBands.getCount(); i++) {
                        seekBars[i].setEnable(false);
                        seekBars[i].setEqEnable(false);
                    }
                    presetNameText.setEnabled(false);
                    enableButton.setImageResource(R.drawable.eq_btn_off);

                    virtKnob.setEnabled(false);
                    bassKnob.setEnabled(false);
                    reverbTypeText.setEnabled(false);
                    reverbTypeText.setTextColor(Color.rgb(82, 82, 82));
                    presetNameText.setTextColor(Color.rgb(82, 82, 82));
                    bassArc.setImageResource(R.drawable.knob_arc_disable);
                    virtArc.setImageResource(R.drawable.knob_arc_disable);
                } else {
                    presetNameText.setEnabled(true);
                    enableButton.setImageResource(R.drawable.eq_btn_on);
                    virtKnob.setEnabled(true);
                    bassKnob.setEnabled(true);
                    reverbTypeText.setEnabled(true);
                    reverbTypeText.setTextColor(Color.rgb(209, 209, 209));
                    presetNameText.setTextColor(Color.rgb(209, 209, 209));
                    bassArc.setImageResource(R.drawable.knob_arc);
                    virtArc.setImageResource(R.drawable.knob_arc);
                }
                // Shows the reverb row according to the enable_reverb preference read in onCreate
                // or updated later.
                if (mIsEnableReverb)
                    reverbLayout.setVisibility(View.VISIBLE);
                else
                    reverbLayout.setVisibility(View.GONE);


                // Track text is read from the service only while music is active; otherwise the
                // intent extras set in onCreate stay.
                if (audioManager != null && audioManager.isMusicActive()) {

                    TrackInfoHelper.Companion.setTrackInfo(trackNameText, equalizerService.getTrackTitle(), trackArtistText, equalizerService.getTrackArtist());
                }
            } catch (Exception e) {
                // Any failure inside the sync skips its remaining steps, but the slide-in
                // animation and isFullyConnected below still run.
                e.printStackTrace();
            }
            startSeekBarAnimation();
            isFullyConnected = true;
        } else {
            // Reached when the binding succeeded but asInterface returned null or the interface
            // was cleared by a disconnect before focus arrived.
            Toast.makeText(this, "Connect to the service error, please try to restart the app.", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Switches both marquee views on or off, except while the marquee dialog is showing, when the
     * call does nothing.
     */
    public final void updateMarquee(boolean on) {
        if (marqueeDialog == null || !marqueeDialog.isShowing())
            MarqueeHelper.setMarqueeEnabled(this, new MarqueeSweepGradientView[]{marqueeTop, marqueeBottom}, on, false);

    }

    /**
     * Reloads every bar from the service; skips all bands while the bars or the service are
     * missing, and a failing band is logged without stopping the others.
     */
    public final void refreshSeekBars() {
        for (int i = 0; i < EqBands.getCount(); i++) {
            if (seekBars != null && equalizerService != null) {
                try {
                    seekBars[i].setInitDbValue(equalizerService.getBandLevel(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Mode 1 maps the three images to previous, next and stop; any other value makes all three
     * toggle playback.
     */
    public final void setControlListeners(int mode) {
        if (mode == 1) {
            playPauseImage.setOnClickListener(previousClickListener);
            middleImage.setOnClickListener(nextClickListener);
            rightImage.setOnClickListener(stopClickListener);
        } else {
            playPauseImage.setOnClickListener(playClickListener);
            middleImage.setOnClickListener(playClickListener);
            rightImage.setOnClickListener(playClickListener);
        }
    }

    /**
     * On API 21 and later, resolves the theme's borderless selectable background once and sets
     * that one drawable object on all eight buttons; older versions keep their layout backgrounds.
     */
    public final void applyBorderlessBackgrounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            int[] attribute = new int[]{android.R.attr.selectableItemBackgroundBorderless};
            TypedArray typedArray = getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
            Drawable backgroundResource = typedArray.getDrawable(0);
            typedArray.recycle();
            visualizerButton.setBackground(backgroundResource);
            closeButton.setBackground(backgroundResource);
            playImage.setBackground(backgroundResource);
            settingsView.setBackground(backgroundResource);
            lockButton.setBackground(backgroundResource);
            menuButton.setBackground(backgroundResource);
            backView.setBackground(backgroundResource);
            enableButton.setBackground(backgroundResource);
        }
    }

    /**
     * Uses the playing mode after any play-state broadcast; before that it chooses from
     * AudioManager.isMusicActive, showing the big play image only when no music is active.
     */
    public final void updatePlayControls() {
        if (isPlayerVisible) {
            if (audioManager != null && audioManager.isMusicActive()) {
                setControlListeners(1);
                setPlayImageVisibility(View.GONE);
            } else {
                setControlListeners(0);
                setPlayImageVisibility(View.VISIBLE);
            }
        } else {
            setControlListeners(1);
            setPlayImageVisibility(View.GONE);
        }

    }

    /**
     * GONE lights the marquee and VISIBLE turns it off, and both refresh the visualizer lock
     * image; other visibility values only change the image.
     */
    public final void setPlayImageVisibility(int status) {
        playImage.setVisibility(status);
        if (status == View.GONE) {
            updateMarquee(true);
            if (visualizerManager != null)
                visualizerManager.setLockImg();
        } else if (status == View.VISIBLE) {
            updateMarquee(false);
            if (visualizerManager != null)
                visualizerManager.setLockImg();
        }


    }

    /**
     * Runs only on API 28 and later with a reversed layout: it scrolls to the first band, then a
     * zero-length animation parks the bars one scroll-view width off-screen, and its end listener
     * starts a 3000 ms decelerating slide back. For example, a 1080 px wide view in left-to-right
     * layout slides from -1080 to 0.
     */
    public final void startSeekBarAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (EqLayoutConfig.Companion.getInstance().isReversed()) {
                // In right-to-left layouts the start of the bars is at the far right, so the
                // scroll goes to container width minus view width.
                if (AppContext.Companion.isRtl())
                    scrollView.scrollTo(seekBarContainer.getWidth() - scrollView.getWidth(), 0);
                else
                    scrollView.scrollTo(0, 0);
                //创建TranslateAnimation对象
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.ABSOLUTE,
                        0.0f,
                        Animation.ABSOLUTE,
                        AppContext.Companion.isRtl() ? scrollView.getWidth() : -scrollView.getWidth(),
                        Animation.ABSOLUTE,
                        0.0f,
                        Animation.ABSOLUTE,
                        0.0f);

                //设置动画执行的时间
                anim.setDuration(0);
                // fillAfter holds the off-screen position until the end listener replaces the
                // animation.
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                //使用Animation.AnimationListener添加动画监听器
                anim.setAnimationListener(new Animation.AnimationListener() {
                    //重写animation的onAnimationEnd方法
                    public void onAnimationEnd(Animation animation) {
                        TranslateAnimation anim = new TranslateAnimation(
                                Animation.ABSOLUTE,
                                AppContext.Companion.isRtl() ? scrollView.getWidth() : -scrollView.getWidth(),
                                Animation.ABSOLUTE,
                                0.0f,
                                Animation.ABSOLUTE,
                                0.0f,
                                Animation.ABSOLUTE,
                                0.0f);
                        anim.setDuration(3000);
                        anim.setFillAfter(true);
                        anim.setInterpolator(new DecelerateInterpolator());
                        // Replaces the finished zero-length animation with the visible slide.
                        seekBarContainer.setAnimation(anim);
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                ((View) seekBarContainer.getParent()).invalidate();
                seekBarContainer.setAnimation(anim);
            }
        }
    }

    /**
     * visualizerButton flips to the bass panel after the visualizer has hidden, and does nothing
     * while visualizerManager is null; backView flips to the volume panel and shows the visualizer
     * once the rotation ends.
     */
    public final void switchPanel(View target) {
        if (target == visualizerButton) {
            if (visualizerManager != null) {
                visualizerManager.hideVisuzlizer(new EqVisualizerManager.OnHideListener() {
                    @Override
                    public void onHideCallBack() {
                        // Rotation centre is the middle of the root layout, measured at animation
                        // time.
                        float centerX = rootLayout.getWidth() / 2.0f;
                        float centerY = rootLayout.getHeight() / 2.0f;
                        Rotate3dAnimation rotation = new Rotate3dAnimation(centerX, centerY, true);
                        rotation.setOnProgressListener(new Rotate3dAnimation.OnProgressListener() {
                            @Override
                            public void onProgress(float interpolatedTime) {
                                // The panels swap past the halfway point, when the rotating layout
                                // is edge-on, so the change is hidden by the turn.
                                if (interpolatedTime > 0.5f) {
                                    volumePanel.setVisibility(View.INVISIBLE);
                                    bassPanel.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        rotation.setFillAfter(true);
                        rootLayout.startAnimation(rotation);
                    }
                });
            }
        } else if (target == backView) {
            float centerX = rootLayout.getWidth() / 2.0f;
            float centerY = rootLayout.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(centerX, centerY, false);
            rotation.setOnProgressListener(new Rotate3dAnimation.OnProgressListener() {
                @Override
                public void onProgress(float interpolatedTime) {
                    if (interpolatedTime > 0.5f) {
                        volumePanel.setVisibility(View.VISIBLE);
                        bassPanel.setVisibility(View.INVISIBLE);
                    }
                }
            });
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (visualizerManager != null) {
                        visualizerManager.showVisualizer();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rotation.setFillAfter(true);
            rootLayout.startAnimation(rotation);
        }
    }

    /**
     * Registers the player receiver and sets the first control mode; onCreate calls it after
     * initView, because updatePlayControls needs the control images.
     */
    public final void initData() {
        mRegistry = new ReceiverRegistry();
        mRegistry.register(this, mediaReceiver);
        updatePlayControls();
    }


    /**
     * Order matters here: initMarquee needs audioManager, and seekBarContainer and scrollView must
     * be found before initSeekBars. presetEqualizers is loaded only after this returns.
     */
    public void initView() {

        initMarquee();
        seekBarContainer = findViewById(R.id.seekBar_container);
        scrollView=findViewById(R.id.scrollView);
        initSeekBars();

        menuButton = (ImageView) findViewById(R.id.menu);
        rootLayout = findViewById(R.id.root_layout);
        volumePanel = findViewById(R.id.volume_panel);
        bassPanel = findViewById(R.id.bass_panel);
        volumeBoostView = findViewById(R.id.volume_boost);
        // The boost view starts from the stored maximum, value and on/off state, and refresh
        // redraws it.
        volumeBoostView.setVolumeMax(VolumeSettings.VolumePrefs.getMax());
        volumeBoostView.setValue(VolumeSettings.VolumePrefs.getValue(this));
        volumeBoostView.setEnable(VolumeSettings.VolumePrefs.isEnabled(this));
        volumeBoostView.refresh();
        volumeBoostView.setOnPercentChangeListener(new VolumeBoostView.OnPercentChangeListener() {
            @Override
            public void onStep() {
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 15}, -1);
            }

            @Override
            public void onTouchStart() {
                // The volume observer is switched off for the length of a touch and on again in
                // onTouchEnd.
                setVolumeObserverEnabled(false);
            }

            @Override
            public void onSwitchChanged(boolean checked) {
                // The switch state is saved to preferences as well as sent to the service;
                // onVolumeBoostEnableChanged updates only the view and the service.
                VolumeSettings.VolumePrefs.setEnabled(EQActivity.this, checked);
                volumeBoostView.setEnable(checked);
                volumeBoostView.refresh();
                if (equalizerService != null) {
                    try {
                        equalizerService.setBoostEnabled(checked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStopTracking(VolumeBoostView volumeBoostView) {
                // The value is saved once per drag, while onPercentChanged sends the gain on every
                // change.
                VolumeSettings.VolumePrefs.setValue(EQActivity.this, volumeBoostView.getValue());
            }

            @Override
            public void onPercentChanged(int percent) {
                DebugLog.debug("value=" + percent);
                if (equalizerService != null)
                    try {
                        equalizerService.setBoostGain(percent);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onTouchCancel() {

            }

            @Override
            public void onTouchEnd() {
                setVolumeObserverEnabled(true);
            }
        });
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        playImage = (ImageView) findViewById(R.id.play_image);
        playImage.setOnClickListener(this);
        visualizerButton = findViewById(R.id.visualizer_button);
        visualizerButton.setOnClickListener(this);
        reverbLayout = (RelativeLayout) findViewById(R.id.reverb_layout);
        reverbTypeText = (TextView) findViewById(R.id.reverb_type_Text);
        reverbTypeText.setOnClickListener(this);
        settingsView = findViewById(R.id.settings_layout);
        settingsView.setOnClickListener(this);
        lockButton = findViewById(R.id.lock_button);
        lockButton.setOnClickListener(this);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        // A long press sends the exit action to EQService through startService, then finishes this
        // activity; returning false lets the normal click run as well.
        closeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startService(new Intent(EQActivity.this, EQService.class).setAction(BroadcastActions.Companion.getInstance(EQActivity.this).getExitAction()));
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 30}, -1);
                finish();
                Toast.makeText(EQActivity.this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
                return false;
            }
        });


        backView = findViewById(R.id.back_layout);
        backView.setOnClickListener(this);
        presetNameText = (TextView) findViewById(R.id.preset_name_Text);
        presetNameText.setOnClickListener(this);
        enableButton = (ImageView) findViewById(R.id.enable_button);
        enableButton.setOnClickListener(this);
        bassKnob = (RotatView) findViewById(R.id.bass_knob);
        bassKnob.setArc(45);
        // Both knob listeners vibrate on drag start and send the current preset name when the drag
        // ends.
        bassKnob.setOnChangeListener(new RotatView.RotateListener() {
            @Override
            public void onRotateStart() {
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 15}, -1);
            }

            @Override
            public void onRotateEnd() {
                if (equalizerService != null) {
                    try {
                        equalizerService.setPresetName(currentPresetName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDegreeChanged(float degree) {
                try {
                    if (equalizerService != null) {
                        // The knob position is cut into 12 steps for haptics. A getDegreeFraction()
                        // of 0.5 gives level 6, and vibration happens only when the step changes.
                        int level = (int) (bassKnob.getDegreeFraction() * 12);
                        // Vibrates only when the step changes and after the sync has run, so the
                        // initial setDegree calls stay silent.
                        if (bassLevel != level) {
                            if (vibrationEnabled && isFullyConnected)
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            bassLevel = level;
                        }
                        // The strength is the knob fraction times the service maximum; for
                        // example, a fraction of 0.25 with a maximum of 1000 sends 250. The arc
                        // follows the knob's degree.
                        equalizerService.setBassLevel((int) (bassKnob.getDegreeFraction() * EQService.maxBassLevel), false);
                        bassArc.setDegree(bassKnob.getDegree());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        virtKnob = (RotatView) findViewById(R.id.virtualizer_knob);
        virtKnob.setArc(45);
        virtKnob.setOnChangeListener(new RotatView.RotateListener() {
            @Override
            public void onRotateStart() {
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 15}, -1);
            }

            @Override
            public void onRotateEnd() {
                if (equalizerService != null) {
                    try {
                        equalizerService.setPresetName(currentPresetName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDegreeChanged(float degree) {
                try {
                    if (equalizerService != null) {
                        // Same stepping and scaling as the bass knob, using the virtualizer's
                        // maximum and its own step field.
                        int level = (int) (virtKnob.getDegreeFraction() * 12);
                        if (virtLevel != level) {
                            if (vibrationEnabled && isFullyConnected)
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            virtLevel = level;
                        }
                        equalizerService.setVirtualizerLevel((int) (virtKnob.getDegreeFraction() * EQService.maxVirtualizerLevel), false);
                        virtArc.setDegree(virtKnob.getDegree());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // The base arcs are drawn over the full 360 degrees as a track behind the progress arcs.
        ArcProgressView baseBassArc = (ArcProgressView) findViewById(R.id.bass_knob_arc_base);
        baseBassArc.setImageResource(R.drawable.knob_arc_base);
        baseBassArc.setDegree(360);
        ArcProgressView baseVirtArc = (ArcProgressView) findViewById(R.id.virtualizer_knob_arc_base);
        baseVirtArc.setImageResource(R.drawable.knob_arc_base);
        baseVirtArc.setDegree(360);
        bassArc = (ArcProgressView) findViewById(R.id.bass_knob_arc);
        virtArc = (ArcProgressView) findViewById(R.id.virtualizer_knob_arc);

        reverbTypeNames = this.getResources().getStringArray(R.array.reverbTypeArray);

        playingLayout = (RelativeLayout) findViewById(R.id.playing_layout);
        idleLayout = (RelativeLayout) findViewById(R.id.idle_layout);
        idleLayout.setOnClickListener(this);

        nextLayout = (RelativeLayout) findViewById(R.id.next_layout);
        nextLayout.setOnClickListener(this);
        // If music is already active, the playing layout is shown straight away instead of waiting
        // for a play-state broadcast.
        if (audioManager != null && audioManager.isMusicActive()) {
            idleLayout.setVisibility(View.GONE);
            playingLayout.setVisibility(View.VISIBLE);
        }
        playPauseImage = (ImageView) findViewById(R.id.play_pause_image);
        middleImage = (ImageView) findViewById(R.id.middle_image);
        rightImage = (ImageView) findViewById(R.id.right_image);
        // Starts in the previous, next and stop mode; initData then runs updatePlayControls and
        // may switch it.
        setControlListeners(1);

    }


    /**
     * Callback from the base class; it opens the same lock dialog as the lock button.
     */
    @Override
    public void lockCallBack() {
        showLockDialog();
    }

    /**
     * In full-screen mode this screen only redirects and finishes. The early return skips the
     * service start, the receiver registration and view setup.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        WindowHelper.setup(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // The start-up preferences are read before the routing below, because both the full-screen
        // redirect and the choice of the first panel depend on them.
        startEqualizerFirst = sharedPrefs.getBoolean("start_equalizer_first", false);
        startFromNotification = sharedPrefs.getBoolean("start_equalizer_from_notification", false);
        mIsEnableReverb = sharedPrefs.getBoolean("enable_reverb", true);
        String action = getIntent().getAction();
        if (sharedPrefs.getBoolean("full_screen_model", false)) {
            if ("music.bassbooster.equalizer.EQActivity".equals(action)) {
                if (startFromNotification) {
                    sendBroadcast(new Intent("music.bassbooster.equalizer.finish_audio_activity"));
                    startActivity(new Intent(this, EqualizerActivity.class));
                } else {
                    Intent intent = new Intent(this, AudioActivity.class);
                    intent.putExtra("isNeedSleep", false);
                    startActivity(intent);
                }

            } else if (startEqualizerFirst) {
                startActivity(new Intent(this, EqualizerActivity.class));

            } else {
                Intent intent = new Intent(this, AudioActivity.class);
                intent.putExtra("isNeedSleep", false);
                startActivity(intent);
            }
            finish();
            return;
        }
        // Outside full-screen mode, the close broadcast is sent and the service is started; a
        // started service keeps running after the binding is released in onDestroy.
        sendBroadcast(new Intent("music.bassbooster.equalizer.close_full_activity"));
        try {
            if (!isFinishing() && !isDestroyed()) {
                startService(new Intent(this, EQService.class));
            }
        } catch (IllegalStateException e) {
            DebugLog.error(e);
            e.printStackTrace();
        }

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // Large and extra-large screens may rotate; all others are held in portrait.
            setRequestedOrientation(isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置view至root容器
        setContentView(R.layout.eq_layout);
        //初始化view
        initView();

        // The preset store is created here, after initView, and its list is read at once; seek bar
        // callbacks only use it after the service sync.
        presetEqualizers = (presetManager = new PresetDatabase(this)).getPresets();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("music.bassbooster.equalizer.exit");
        iFilter.addAction("music.bassbooster.equalizer.updateui");
        iFilter.addAction(BroadcastActions.Companion.getInstance(this).getVolumeBoostOffAction());
        iFilter.addAction(BroadcastActions.Companion.getInstance(this).getPresetSelectedAction());
        iFilter.addAction(BroadcastActions.Companion.getInstance(this).getBassChangedAction());
        iFilter.addAction(BroadcastActions.Companion.getInstance(this).getVirtualizerChangedAction());
        iFilter.addAction("music.bassbooster.equalizer.EQActivity");
        iFilter.addAction(BroadcastActions.Companion.getInstance(this).getBandsChangedAction());
        try {
            // A registration failure is printed and the activity carries on without these
            // broadcasts.
            registerReceiver(uiUpdateReceiver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
        // Binding is posted rather than done inline, so it starts after onCreate has finished.
        initHandler.post(initRunnable);
        Intent intent = getIntent();
        if (intent != null) {
            trackNameText = (TextView) findViewById(R.id.track_name);
            trackArtistText = (TextView) findViewById(R.id.track_artist);
            // Missing track extras fall back to the literal "unknow" for both labels.
            String trackname = intent.getStringExtra("trackName");
            if (trackname == null)
                trackname = "unknow";
            String trackartist = intent.getStringExtra("trackArtist");
            if (trackartist == null)
                trackartist = "unknow";
            trackNameText.setText(trackname);
            trackArtistText.setText(trackartist);


        }
        // The lock button is hidden, but the menu button still triggers it through performClick.
        lockButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.VISIBLE);

        ActivityUtils.loadAppList(this, "/MediaAppList.xml");
        ActivityUtils.setAppInfoListener(this, this);
        promoView = findViewById(R.id.eq_promo);
        promoImage = (ImageView) findViewById(R.id.promo_image);
        promoText = (TextView) findViewById(R.id.promo_text);
        // Ad setup is skipped for ad-free users; the ad manager is initialised once, and the
        // banner is added only when the factory returns a layout.
        if (!ActivityUtils.isAdFree(this)) {
            if (!AdManager.getInstance().isInitialized()) {
                AdManager.getInstance().init(this, 4, false);
            }
            adContainer = (LinearLayout) findViewById(R.id.ad_container);
            adLayout = AdLayoutFactory.Companion.create(this);
            if (adLayout != null) {
                adContainer.addView(adLayout);
                adView = AdManager.getInstance().loadBanner(this, adLayout);
            }
        }
        // Created after initView, because switchPanel below may hide or show it.
        visualizerManager = new EqVisualizerManager(this, true, 11);
        visualizerManager.setOnVisualizerListener(this);
        // Picks the first panel: the activity's own action follows startFromNotification, the
        // Volume and Bass actions force a panel, and any other launch follows
        // start_equalizer_first, defaulting to the volume panel.
        if ("music.bassbooster.equalizer.EQActivity".equals(action)) {
            if (startFromNotification) {
                if (bassPanel.getVisibility() == View.INVISIBLE) {
                    if (visualizerManager != null)
                        visualizerManager.hideVisuzlizer();
                    switchPanel(visualizerButton);
                }

            } else {
                if (bassPanel.getVisibility() == View.VISIBLE) {
                    if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                        presetPopup.dismiss();
                    }
                    if (optionsPopup != null && optionsPopup.isShowing() && !isFinishing()) {
                        optionsPopup.dismiss();
                    }
                    switchPanel(backView);
                }
            }
        } else if ("music.bassbooster.equalizer.EQActivity.Volume".equals(action)) {
            bassPanel.setVisibility(View.INVISIBLE);
            volumePanel.setVisibility(View.VISIBLE);
        } else if ("music.bassbooster.equalizer.EQActivity.Bass".equals(action)) {
            bassPanel.setVisibility(View.VISIBLE);
            volumePanel.setVisibility(View.INVISIBLE);
        } else if (startEqualizerFirst) {
            bassPanel.setVisibility(View.VISIBLE);
            volumePanel.setVisibility(View.INVISIBLE);
        } else {
            bassPanel.setVisibility(View.INVISIBLE);
            volumePanel.setVisibility(View.VISIBLE);
        }

        applyBorderlessBackgrounds();

        // Created last; every click handler checks it for null.
        playController = new PlaybackController(this, 1, true);
    }

    public RelativeLayout reverbLayout;
    public RelativeLayout nextLayout;

    public PlaybackController playController;


    @Override
    public boolean onAppInfoLoaded(ArrayList<AppInfo> appInfoArray) {
        ActivityUtils.setAppInfos(appInfoArray);
        ActivityUtils.refreshPromo(this);
        return true;
    }

    @Override
    public void onBackPressed() {
        MarqueeHelper.onBackPressed(this, marqueeTop, new MarqueeHelper.BackPressedCallback() {
            @Override
            public void onBackPressed() {
                ActivityUtils.exit(EQActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == dialogCancelView) {
                lockDialog.cancel();
            } else if (v == dialogPayView) {
                lockDialog.cancel();
                try {
                    // falls back to a plain VIEW intent when the Play Store app is missing
                    Uri uri = Uri.parse("market://details?id=music.bassbooster.equalizer.pay");
                    // The store's launch intent is turned into a VIEW intent; if the store app is
                    // missing, getLaunchIntentForPackage returns null, and the resulting exception
                    // moves to the plain VIEW intent below.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(
                            "com.android.vending").setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e1) {
                    try {
                        Uri uri = Uri.parse("market://details?id=music.bassbooster.equalizer.pay");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e2) {
                        try {
                            e2.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    MobclickAgent.onEvent(this, "getpay");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (v == visualizerButton) {
                MobclickAgent.onEvent(this, "eq_btn");
                // showInterstitial returns false when no ad is shown, so the flip runs at once;
                // otherwise it runs when the ad closes.
                if (!AdManager.getInstance().showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        switchPanel(visualizerButton);
                    }
                })) {
                    switchPanel(visualizerButton);
                }

            } else if (v == settingsView) {
                MobclickAgent.onEvent(this, "settings1");
                if (!AdManager.getInstance().showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // Request code 209 marks the settings screen; onActivityResult uses it to
                        // remove the ad banner once the user is ad-free.
                        startActivityForResult(new Intent(EQActivity.this, Settings2Activity.class).putExtra("isMarqueeActivity", false), 209);
                    }
                })) {
                    startActivityForResult(new Intent(this, Settings2Activity.class).putExtra("isMarqueeActivity", false), 209);
                }
            } else if (v == menuButton) {

                if (lockButton != null)
                    lockButton.performClick();
            } else if (v == lockButton) {
                showLockDialog();
            } else if (v == closeButton) {
                MobclickAgent.onEvent(this, "close_btn");
                onBackPressed();
            } else if (v == backView) {
                MobclickAgent.onEvent(this, "back_btn");
                if (!AdManager.getInstance().showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        switchPanel(backView);
                    }
                }))
                    switchPanel(backView);
            } else if (v == enableButton) {
                MobclickAgent.onEvent(this, "eq_off_on_btn");
                if (vibrationEnabled) {
                    vibrator.vibrate(new long[]{0, 30}, -1);
                }
                try {
                    // Only flips the service flag here; the controls are not updated in this
                    // branch.
                    boolean isEnabled = equalizerService.isEqualizerEnabled();
                    equalizerService.setEqualizerEnabled(!isEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v == presetNameText) {

                // Tapping the preset label opens a freshly built popup below it, or closes it if
                // it is already showing.
                if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                } else {
                    initPresetPopup();
                    presetPopup.showAsDropDown(v, 0, 0);
                }
            } else if (v == reverbTypeText) {
                showLockDialog();
            } else if (v == playImage) {
                MobclickAgent.onEvent(this, "play");
                if (playController != null)
                    playController.togglePlayback();
            } else if (v == idleLayout) {
                if (playController != null)
                    playController.togglePlayback();

            } else if (v == nextLayout) {
                if (playController != null)
                    playController.next();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isResumed = false;
        if (visualizerManager != null) {
            boolean isRemove = isFinishing();
            visualizerManager.onPause(isRemove);
            if (isRemove) {
                visualizerManager = null;
            }
        }

        if (isFinishing()) {
            AppLifecycleUtils.release();
            ActivityHelper.release();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.info("onRequestPermissionsResult_requestCode=" + requestCode);

        if (visualizerManager != null) {
            visualizerManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (marqueeDialog != null) {
            marqueeDialog.onResume();
        }
        try {
            if (playImage != null) {
                if (audioManager.isMusicActive()) {
                    setPlayImageVisibility(View.GONE);
                    idleLayout.setVisibility(View.GONE);
                    playingLayout.setVisibility(View.VISIBLE);
                } else {
                    setPlayImageVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        }
        if (playImage != null)
            if (audioManager.isMusicActive()) {
                playPauseImage.setImageResource(R.drawable.pause);
            } else {
                playPauseImage.setImageResource(R.drawable.play);
            }
        isResumed = true;

        handler.post(updatePromoRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        ActivityUtils.onActivityResult(this, requestCode, resultCode);
        if (RequestHelper.isOwnRequest(this, requestCode)) {
            if (equalizerService != null && !TextUtils.isEmpty(currentPresetName)) {
                if (equalizerService != null) {
                    try {
                        equalizerService.setPresetName(currentPresetName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (visualizerManager != null) {
            visualizerManager.onActivityResult(requestCode);
        }
        if (requestCode == 512) {
            AdManager.getInstance().refreshAds();
        }
        if (marqueeDialog != null) {
            marqueeDialog.onActivityResult(requestCode);
        }
        MarqueeHelper.onActivityResult(this, requestCode);

        if (requestCode == 209) {
            if (ActivityUtils.isAdFree(EQActivity.this)) {
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (resultCode == 61) {
            // The marquee configuration must be applied before the dialog is built; the dialog is
            // 20 dp narrower than the top marquee and cannot be cancelled.
            initMarqueeConfig();
            marqueeDialog = new MarqueeDialog(this, marqueeTop.getWidth() - DisplayUtils.Companion.dpToPx(this, 20), false, new MarqueeSweepGradientView[]{marqueeTop, marqueeBottom}, (MarqueeMaskView) findViewById(R.id.light_mask), (MarqueeSweepGradientView) findViewById(R.id.light_default));

            marqueeDialog.setCancelable(false);
            marqueeDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        try {
            if (equalizerService != null) {
                equalizerService.onClientDestroyed();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            handler.removeCallbacks(updatePromoRunnable);
        }
        if (seekUpdateHandler != null) {
            seekUpdateHandler.removeCallbacks(seekUpdateRunnable);
        }
        if (mRegistry != null) {
            mRegistry.unregister(this, mediaReceiver);
        }
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        // In full-screen mode at onCreate the receiver was never registered; unregistering it
        // then throws the IllegalArgumentException caught here.
        if (uiUpdateReceiver != null) {
            try {
                unregisterReceiver(uiUpdateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // ActivityUtils is released here only outside full-screen mode.
        if (!sharedPrefs.getBoolean("full_screen_model", false)) {
            ActivityUtils.release();
        }
        isFullyConnected = false;
        // The token is null when onCreate took the full-screen exit, because binding was never
        // posted.
        if (serviceToken != null) {
            ServiceBinder.unbindFromService(serviceToken);
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("enable_vibration".equals(key)) {
            vibrationEnabled = sharedPrefs.getBoolean("enable_vibration", true);
        } else if ("start_equalizer_from_notification".equals(key)) {
            startFromNotification = sharedPrefs.getBoolean("start_equalizer_from_notification", false);
        } else if ("start_equalizer_first".equals(key)) {
            startEqualizerFirst = sharedPrefs.getBoolean("start_equalizer_first", false);
        } else if ("enable_reverb".equals(key)) {
            mIsEnableReverb = sharedPrefs.getBoolean("enable_reverb", false);
            try {
                if (mIsEnableReverb) {
                    reverbLayout.setVisibility(View.VISIBLE);
                    short reverbType = ReverbPrefs.getReverbPreset(this);
                    equalizerService.setReverbPreset(reverbType);
                    switch (reverbType) {
                        case 0:
                            reverbTypeText.setText(reverbTypeNames[6]);
                            break;
                        case 1:
                            reverbTypeText.setText(reverbTypeNames[0]);
                            break;
                        case 2:
                            reverbTypeText.setText(reverbTypeNames[1]);
                            break;
                        case 3:
                            reverbTypeText.setText(reverbTypeNames[2]);
                            break;
                        case 4:
                            reverbTypeText.setText(reverbTypeNames[3]);
                            break;
                        case 5:
                            reverbTypeText.setText(reverbTypeNames[4]);
                            break;
                        case 6:
                            reverbTypeText.setText(reverbTypeNames[5]);
                            break;
                        default:
                            break;
                    }
                } else {
                    reverbLayout.setVisibility(View.GONE);
                    equalizerService.setReverbPreset(0);
                }
            } catch (Exception e) {
                // A null service or a missing view during a reverb change is printed, and the flag
                // stays updated.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityUtils.onStart(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Marks focus and retries the sync, which runs only if the service connected earlier and
        // has not been synced yet.
        windowFocused = true;
        onServiceReady();
    }

    /**
     * Posted once from onCreate: it reads the vibration preference, binds to the service and
     * finishes the activity when binding returns no token.
     */
    public Runnable initRunnable = new Runnable() {

        @Override
        public void run() {
            initHandler.removeCallbacks(this);
            vibrationEnabled = sharedPrefs.getBoolean("enable_vibration", true);
            serviceToken = ServiceBinder.bindToService(EQActivity.this, serviceConnection);
            if (serviceToken == null) {
                EQActivity.this.finish();
            }
        }
    };

    /**
     * Masks out the screen size bits; the large and extra-large size classes count as tablets,
     * while small and normal phones do not.
     */
    public static boolean isTablet(Context cx) {
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    public void onVolumeBoostEnableChanged(boolean checked) {
        volumeBoostView.setEnable(checked);
        volumeBoostView.refresh();
        if (equalizerService != null) {
            try {
                equalizerService.setBoostEnabled(checked);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVolumeBoostValueChanged(int progress) {

        volumeBoostView.setValue(progress);
        if (equalizerService != null) {
            try {
                equalizerService.setBoostGain(progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
