/*
 * Drives the equalizer screen: one seek bar per band, rotary knobs for bass and virtualizer
 * strength, a reverb picker and a preset picker, all mirrored to the bound IEQService. onCreate
 * builds the bars and views, registers a broadcast receiver, and posts layoutWaiter, which binds
 * the service once the container has a size. onServiceConnected then pulls band, knob, reverb and
 * on/off state into the UI. User input goes out through the bar and knob listeners, and changes
 * made elsewhere come back in through receiver. The static presets list, currentPresetName and
 * isCustomPreset are shared with the preset dialog listeners.
 */
package kx.com.app.equalizer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.eqlibrary.view.EqHorizontalLinearLayoutCompat;
import com.fenvaro.eqlibrary.view.EqHorizontalScrollView;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.umeng.analytics.MobclickAgent;

import music.bassbooster.equalizer.R;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEQService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kx.com.app.equalizer.views.ArcProgressView;
import kx.com.app.equalizer.views.EqualizerSeekBar;
import kx.com.app.equalizer.views.RotatView;

import unnamed.ActivityHelper;
import unnamed.ActivityUtils;
import unnamed.BandConfig;
import unnamed.BarOrder;
import unnamed.BroadcastActions;
import unnamed.DebugLog;
import unnamed.EqPreset;
import unnamed.PlaybackActions;
import unnamed.PresetDatabase;
import unnamed.PresetListAdapter;
import unnamed.PresetStore;
import unnamed.ReverbPrefs;
import unnamed.RtlHelper;
import unnamed.ServiceBinder;
import unnamed.ThemeConfig;
import unnamed.ThemeConfigBuilder;
import unnamed.ThemedActivity;
import unnamed.WindowHelper;

public class EqualizerActivity extends ThemedActivity implements OnSharedPreferenceChangeListener, OnItemClickListener, OnClickListener {
    /**
     * Read from preferences when layoutWaiter binds the service and kept current by
     * onSharedPreferenceChanged. It gates the haptic ticks of the knobs, bars, popups and power
     * button.
     */
    public boolean vibrationEnabled = false;
    public Vibrator vibrator;
    public View menuButton;
    public View audioButton;
    public TextView presetNameView;
    public TextView reverbTypeView;
    public ImageView powerButton;

    public RelativeLayout reverbLayout;
    public EqHorizontalLinearLayoutCompat mSeekBarContainer;
    public EqHorizontalScrollView mSeekBarScrollView;
    /**
     * Indexed by band, not by screen position. buildSeekBars replaces the whole array, so a
     * reference held across a bands-changed broadcast points at bars that are no longer in the
     * container.
     */
    public EqualizerSeekBar[] seekBars;
    public MarqueeSweepGradientView marqueeView;
    public DrawerLayout drawerLayout;
    public RotatView bassKnob;
    public RotatView virtualizerKnob;
    public ArcProgressView bassArc;
    public ArcProgressView virtualizerArc;
    public AudioManager audioManager;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected. Most callers
     * test it before use.
     */
    public IEQService service = null;
    public SharedPreferences prefs;
    /**
     * True when the current band levels match no stored preset. showPresetPopup shows its Save
     * entry only while this is true.
     */
    public boolean isCustomPreset = false;
    public String[] reverbTypeNames;
    /**
     * The virtualizer knob position as a tick from 0 to 12. It is compared on each drag step so
     * that a vibration fires only when the tick changes.
     */
    public int virtualizerLevel;
    /**
     * The bass knob position as a tick from 0 to 12, used the same way as virtualizerLevel.
     */
    public int bassLevel;
    public PopupWindow presetPopup;
    public PopupWindow reverbTypePopup;
    public PresetStore presetStore;
    /**
     * Static so the dialog listeners can read and replace it. It is reloaded from presetStore at
     * creation, each time the preset popup opens, after a rename or overwrite, and on a
     * bands-changed broadcast.
     */
    public static List<EqPreset> presets;
    /**
     * Loaded from the start_equalizer_first preference. It decides whether the drawer menu button
     * or the audio button is shown, and how back and the drawer behave.
     */
    public boolean startEqualizerFirst = false;
    /**
     * Becomes true only at the end of the connected callback. Band changes caused while initial
     * values are applied are therefore not forwarded to the service by the seek-bar listener.
     */
    public boolean serviceConnected = false;
    /**
     * Returned by ServiceBinder.bind in layoutWaiter and handed back to ServiceBinder.unbind in
     * onDestroy.
     */
    public ServiceBinder.ServiceBindingToken serviceToken;
    public Dialog purchaseDialog;
    public View purchaseButton;
    public View cancelButton;
    /**
     * Static and loaded from enable_reverb. It controls whether the reverb row is shown.
     */
    public static boolean reverbEnabled = true;

    /**
     * Once bound, copies the service's whole state into the views: band levels, matching preset
     * name, reverb type, knob angles and enabled look.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface wraps the raw binder in the IEQService proxy used by every call below.
            service = IEQService.Stub.asInterface(binder);

            if (service != null) {

                EQService.firstRun = false;
                try {
                    for (int i = 0; i < BandConfig.getBandCount(); i++) {
                        // serviceConnected is still false at this point, so the band listener
                        // skips writing these values back to the service.
                        seekBars[i].setInitDbValue(service.getBandLevel(i));
                    }

                    // Starts by assuming custom levels. It then takes the first stored preset
                    // whose every band equals the service's levels and shows its name instead.
                    presetNameView.setText(R.string.custom);
                    currentPresetName = getString(R.string.custom);
                    if (service != null) {
                        service.setPresetName(currentPresetName);
                    }
                    isCustomPreset = true;
                    for (int presetIdx = 0; presetIdx < presets.size(); presetIdx++) {
                        if (matchesPresetAt(presetIdx)) {
                            presetNameView.setText(presets.get(presetIdx).getName());
                            currentPresetName = presets.get(presetIdx).getName();
                            if (service != null) {
                                service.setPresetName(currentPresetName);
                            }
                            isCustomPreset = false;
                            break;
                        }
                    }
                    // Service reverb ids map to list positions shifted by one. Id 0 shows the last
                    // name, index 6, and ids 1 to 6 show names 0 to 5; for example, id 3 shows
                    // reverbTypeNames[2]. showReverbTypePopup applies the reverse mapping.
                    switch (service.getReverbPreset()) {
                        case 0:
                            reverbTypeView.setText(reverbTypeNames[6]);
                            break;

                        case 1:
                            reverbTypeView.setText(reverbTypeNames[0]);
                            break;

                        case 2:
                            reverbTypeView.setText(reverbTypeNames[1]);
                            break;

                        case 3:
                            reverbTypeView.setText(reverbTypeNames[2]);
                            break;

                        case 4:
                            reverbTypeView.setText(reverbTypeNames[3]);
                            break;

                        case 5:
                            reverbTypeView.setText(reverbTypeNames[4]);
                            break;

                        case 6:
                            reverbTypeView.setText(reverbTypeNames[5]);
                            break;
                    }
                    float bassStrength = service.getBassLevel();
                    // The strength is scaled to the knob's sweep: degree = strength / maxBassLevel
                    // * arcRange + minDegree. A strength of half the maximum places the knob
                    // halfway along its arc, past minDegree.
                    float bassDegree = (bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree;
                    bassKnob.setDegree(bassDegree);
                    bassArc.setDegree(bassDegree);
                    // The tick comes from the same fraction times 12. Half strength gives 6, so
                    // the first drag vibrates only when it crosses into another tick.
                    bassLevel = (int) (bassStrength / EQService.maxBassLevel * 12);

                    float virtualizerStrength = service.getVirtualizerLevel();
                    float virtualizerDegree = (virtualizerStrength / EQService.maxVirtualizerLevel) * virtualizerKnob.arcRange
                            + virtualizerKnob.minDegree;
                    virtualizerKnob.setDegree(virtualizerDegree);
                    virtualizerArc.setDegree(virtualizerDegree);
                    virtualizerLevel = (int) (virtualizerStrength / EQService.maxVirtualizerLevel * 12);
                    // The off state greys both labels to rgb(82,82,82), disables the knobs and
                    // bars, and swaps the arcs to the disabled image. The on branch restores
                    // rgb(209,209,209) and the enabled arc image.
                    if (!service.isEqualizerEnabled()) {

                        for (int i = 0; i < BandConfig.getBandCount(); i++) {
                            seekBars[i].setEnable(false);
                            seekBars[i].setEqEnable(false);
                        }
                        presetNameView.setEnabled(false);
                        powerButton.setImageResource(R.drawable.ic_power_off);
                        virtualizerKnob.setEnabled(false);
                        bassKnob.setEnabled(false);
                        reverbTypeView.setEnabled(false);
                        reverbTypeView.setTextColor(Color.rgb(82, 82, 82));
                        presetNameView.setTextColor(Color.rgb(82, 82, 82));
                        bassArc.setImageResource(R.drawable.bar_disable);
                        virtualizerArc.setImageResource(R.drawable.bar_disable);

                    } else {

                        presetNameView.setEnabled(true);
                        powerButton.setImageResource(R.drawable.ic_power_on);
                        virtualizerKnob.setEnabled(true);
                        bassKnob.setEnabled(true);
                        reverbTypeView.setEnabled(true);
                        reverbTypeView.setTextColor(Color.rgb(209, 209, 209));
                        presetNameView.setTextColor(Color.rgb(209, 209, 209));
                        bassArc.setImageResource(R.drawable.bar_enable_bg);
                        virtualizerArc.setImageResource(R.drawable.bar_enable_bg);
                    }
                    // The reverb row's visibility follows the static flag loaded from preferences
                    // in onCreate.
                    if (reverbEnabled)
                        reverbLayout.setVisibility(View.VISIBLE);
                    else
                        reverbLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From here on, bar changes are forwarded to the service and the bass knob's start
                // vibration is allowed.
                serviceConnected = true;
            } else {
                Toast.makeText(EqualizerActivity.this, "Connect to the service Erro, please try to restart the app.",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The views keep their last values. Calls that test service skip it until a new
            // connection arrives.
            service = null;
        }
    };

    /**
     * Dispatches on the intent action. The update-UI, bass and virtualizer branches also require a
     * bound service.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("music.bassbooster.equalizer.exit".equals(intent.getAction())) {
                Toast.makeText(EqualizerActivity.this, getString(R.string.quit_app_msg), Toast.LENGTH_SHORT).show();
                finish();
            } else if ("music.bassbooster.equalizer.close_full_activity".equals(intent.getAction())) {
                finish();
            } else if (PlaybackActions.Companion.getPlayStateChangedAction(context).equals(intent.getAction())) {
                // A missing isPlaying extra counts as not playing.
                boolean isMusicPlaying = intent.getBooleanExtra("isPlaying", false);
                setMarqueePlaying(isMusicPlaying);
            } else if (BroadcastActions.Companion.getInstance(context).getBandsChangedAction().equals(intent.getAction())) {
                // The bars are removed and rebuilt so that their number follows
                // BandConfig.getBandCount() before any level is read into them.
                DebugLog.log("CHANGED_TEN");
                presets = presetStore.getAll();
                mSeekBarContainer.removeAllViews();
                buildSeekBars();
                // Remote and other failures anywhere in this block are logged and end the update
                // partway.
                try {
                    for (int idx = 0; idx < BandConfig.getBandCount(); idx++) {
                        seekBars[idx].setDBValue(service.getBandLevel(idx));
                    }
                    presetNameView.setText(R.string.custom);
                    currentPresetName = getString(R.string.custom);
                    if (service != null) {
                        service.setPresetName(currentPresetName);
                    }
                    isCustomPreset = true;
                    for (int presetIdx = 0; presetIdx < presets.size(); presetIdx++) {
                        if (matchesPresetAt(presetIdx)) {
                            presetNameView.setText(presets.get(presetIdx).getName());
                            currentPresetName = presets.get(presetIdx).getName();
                            if (service != null) {
                                service.setPresetName(currentPresetName);
                            }
                            isCustomPreset = false;
                            break;
                        }
                    }

                    // Unlike the connected callback, both branches here set the bars' enabled
                    // state explicitly, including re-enabling them when the equalizer is on.
                    if (!service.isEqualizerEnabled()) {
                        for (int i = 0; i < BandConfig.getBandCount(); i++) {
                            seekBars[i].setEnable(false);
                            seekBars[i].setEqEnable(false);
                        }
                        powerButton.setImageResource(R.drawable.ic_power_off);

                    } else {
                        for (int i = 0; i < BandConfig.getBandCount(); i++) {
                            seekBars[i].setEnable(true);
                            seekBars[i].setEqEnable(true);
                        }
                        powerButton.setImageResource(R.drawable.ic_power_on);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("music.bassbooster.equalizer.updateui".equals(intent.getAction())
                    && service != null) {

                // Only enabled state, colours and the power icon change here; band and knob values
                // are not reread.
                try {
                    if (!service.isEqualizerEnabled()) {
                        for (int i = 0; i < BandConfig.getBandCount(); i++) {
                            seekBars[i].setEnable(false);
                            seekBars[i].setEqEnable(false);
                        }
                        presetNameView.setEnabled(false);
                        presetNameView.setTextColor(Color.rgb(82, 82, 82));
                        reverbTypeView.setEnabled(false);
                        reverbTypeView.setTextColor(Color.rgb(82, 82, 82));
                        powerButton.setImageResource(R.drawable.ic_power_off);
                        virtualizerKnob.setEnabled(false);
                        bassKnob.setEnabled(false);
                        bassArc.setImageResource(R.drawable.bar_disable);
                        virtualizerArc.setImageResource(R.drawable.bar_disable);
                    } else {
                        for (int i = 0; i < BandConfig.getBandCount(); i++) {
                            seekBars[i].setEnable(true);
                            seekBars[i].setEqEnable(true);
                        }
                        presetNameView.setEnabled(true);
                        presetNameView.setTextColor(Color.rgb(209, 209, 209));
                        reverbTypeView.setEnabled(true);
                        reverbTypeView.setTextColor(Color.rgb(209, 209, 209));
                        powerButton.setImageResource(R.drawable.ic_power_on);
                        virtualizerKnob.setEnabled(true);
                        bassKnob.setEnabled(true);
                        virtualizerArc.setImageResource(R.drawable.bar_enable_bg);
                        bassArc.setImageResource(R.drawable.bar_enable_bg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BroadcastActions.Companion.getInstance(EqualizerActivity.this).getPresetChangedAction().equals(intent.getAction())) {
                // eq_position indexes the static presets list and defaults to 0 when absent. The
                // name, flag and label follow that preset, and an open preset popup is closed.
                int position = intent.getIntExtra("eq_position", 0);
                currentPresetName = presets.get(position).getName();
                isCustomPreset = false;
                presetNameView.setText(currentPresetName);
                if (presetPopup != null) {
                    if (presetPopup.isShowing() && !isFinishing()) {
                        presetPopup.dismiss();
                    }
                }
                // Each bar is moved to the chosen preset's level for its band.
                for (int i = 0; i < BandConfig.getBandCount(); i++) {
                    seekBars[i].setDBValue(presets.get(position).getBandLevel(i));
                }
            } else if (BroadcastActions.Companion.getInstance(EqualizerActivity.this).getBassChangedAction().equals(intent.getAction())
                    && service != null) {
                // fallback used when the service call fails
                float bassStrength = 660.0F;
                try {
                    bassStrength = service.getBassLevel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Same degree formula as in onServiceConnected. The knob is updated with
                // setDegreeInvalidate and the arc with setDegree.
                float bassDegree = (bassStrength / EQService.maxBassLevel) * bassKnob.arcRange + bassKnob.minDegree;
                bassKnob.setDegreeInvalidate(bassDegree);
                bassArc.setDegree(bassDegree);
                bassLevel = (int) (bassStrength / EQService.maxBassLevel * 12);

            } else if (BroadcastActions.Companion.getInstance(EqualizerActivity.this).getVirtualizerChangedAction().equals(intent.getAction())
                    && service != null) {
                // fallback used when the service call fails
                float virtualizerStrength = 660.0F;
                try {
                    virtualizerStrength = service.getVirtualizerLevel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                float virtualizerDegree = (virtualizerStrength / EQService.maxVirtualizerLevel) * virtualizerKnob.arcRange
                        + virtualizerKnob.minDegree;
                virtualizerKnob.setDegreeInvalidate(virtualizerDegree);
                virtualizerArc.setDegree(virtualizerDegree);
                virtualizerLevel = (int) (virtualizerStrength / EQService.maxVirtualizerLevel * 12);

            }

        }

    };
    /**
     * Main-thread handler used by layoutWaiter to re-post itself.
     */
    public Handler handler = new Handler();
    /**
     * Polls every 50 ms until the equalizer container exists and has a nonzero width and height.
     * It then reads the vibration preference and binds the service, so the connected callback
     * works with views that have been measured.
     */
    public Runnable layoutWaiter = new Runnable() {

        @Override
        public void run() {

            View container = findViewById(R.id.equalizer_container);

            if (container != null &&
                    container.getWidth() > 0 && container.getHeight() > 0) {

                // Removes any copy still queued so the bind happens once per post chain.
                handler.removeCallbacks(this);

                vibrationEnabled = prefs.getBoolean("enable_vibration", true);
                // initialize the connection to the services
                serviceToken = ServiceBinder.bind(EqualizerActivity.this, serviceConnection);

                if (serviceToken == null) {
                    // Without a binding token no service can drive the screen, so the activity
                    // closes.
                    finish();
                }
            } else
                handler.postDelayed(this, 50);
        }

    };
    /**
     * The preset label text. It is also pushed to the service through setPresetName when a drag
     * ends or a preset is picked.
     */
    public String currentPresetName;

    // Static accessors used by the preset dialog listeners
    public static EqualizerSeekBar[] getSeekBars(EqualizerActivity activity) {
        return activity.seekBars;
    }

    public static PresetStore getPresetStore(EqualizerActivity activity) {
        return activity.presetStore;
    }

    public static TextView getPresetNameViewOf(EqualizerActivity activity) {
        return activity.presetNameView;
    }

    /**
     * Returns the name it stored so a caller can use it inline.
     */
    public static String setCurrentPresetName(EqualizerActivity activity, String name) {
        activity.currentPresetName = name;
        return name;
    }

    public static IEQService getService(EqualizerActivity activity) {
        return activity.service;
    }

    public static String getCurrentPresetName(EqualizerActivity activity) {
        return activity.currentPresetName;
    }

    public static PopupWindow getPresetPopup(EqualizerActivity activity) {
        return activity.presetPopup;
    }

    /**
     * Supplies the theme colours that the ThemedActivity base applies. Each colour comes from an
     * equalizer colour resource.
     */
    @Override
    public ThemeConfig config() {
        ThemeConfigBuilder builder = new ThemeConfigBuilder();
        builder.setBannerBackgroundColor(getResources().
                getColor(R.color.equalizer_banner_background));
        builder.setOnPrimaryColor(getResources().
                getColor(R.color.equalizer_color_OnPrimary));
        builder.setSurfaceColor(getResources().
                getColor(R.color.equalizer_color_surface));
        builder.setOutlineColor(getResources().
                getColor(R.color.equalizer_color_outline));

        builder.setOutlineVariantColor(getResources().
                getColor(R.color.equalizer_color_outlineVariant));

        return builder.build();
    }

    /**
     * Compares the service's level for every band with the preset at presetIdx. The first mismatch
     * returns false, and a RemoteException also counts as no match. With zero bands the loop is
     * skipped and the result is true.
     */
    public final boolean matchesPresetAt(int presetIdx) {
        for (int bandIdx = 0; bandIdx < BandConfig.getBandCount(); bandIdx++) {
            try {
                if (service.getBandLevel(bandIdx) != presets.get(presetIdx).getBandLevel(bandIdx)) {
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
     * Drawer rows in the order onItemClick expects: 0 acoustic, 1 visualizer, 2 settings, 3 rate.
     * Each map carries a title string and an img drawable id under the keys the SimpleAdapter
     * binds.
     */
    public final List<Map<String, Object>> buildDrawerItems() {
        List<Map<String, Object>> drawerItems = new ArrayList<Map<String, Object>>();
        Resources resources = getResources();

        Map<String, Object> acousticItem = new HashMap<String, Object>();
        acousticItem.put("title", resources.getString(R.string.acoustic_equalizer_text));
        acousticItem.put("img", R.drawable.ic_drawer_acoustic);
        drawerItems.add(acousticItem);

        Map<String, Object> visualizerItem = new HashMap<String, Object>();
        visualizerItem.put("title", resources.getString(R.string.music_visualizer_text));
        visualizerItem.put("img", R.drawable.ic_drawer_visualizer);
        drawerItems.add(visualizerItem);

        Map<String, Object> settingsItem = new HashMap<String, Object>();
        settingsItem.put("title", resources.getString(R.string.settings_text));
        settingsItem.put("img", R.drawable.ic_drawer_settings);
        drawerItems.add(settingsItem);

        Map<String, Object> rateItem = new HashMap<String, Object>();
        rateItem.put("title", resources.getString(R.string.rate));
        rateItem.put("img", R.drawable.ic_drawer_rate);
        drawerItems.add(rateItem);
        return drawerItems;

    }

    /**
     * One row per reverb name, in array order. That position is what showReverbTypePopup maps to a
     * service reverb id.
     */
    public final List<Map<String, String>> buildReverbTypeItems() {
        List<Map<String, String>> reverbItems = new ArrayList<Map<String, String>>();

        for (int i = 0; i < reverbTypeNames.length; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", reverbTypeNames[i]);
            reverbItems.add(item);
        }
        return reverbItems;
    }

    /**
     * Looks up and wires the views. onCreate calls it after setContentView and buildSeekBars and
     * before posting layoutWaiter, so every view exists before the service can connect.
     */
    public void initView() {
        marqueeView = findViewById(R.id.marquee);
        marqueeView.init();

        // The marquee starts in the playing state only if music is active right now. Later changes
        // come in by broadcast, from onResume and from onActivityResult.
        setMarqueePlaying(audioManager != null && audioManager.isMusicActive());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        reverbLayout = findViewById(R.id.layout_reverb);
        reverbTypeView = findViewById(R.id.tv_reverb);
        reverbTypeView.setOnClickListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        ListView listView = findViewById(R.id.left_drawer);

        menuButton = findViewById(R.id.button_menu);
        audioButton = findViewById(R.id.button_audio);

        Log.e("TAGF", "EqualizerActivity_mIsStartEqualizerFirst=" + startEqualizerFirst);
        // Start-screen mode shows the menu button and fills the drawer list. Otherwise the audio
        // button is shown, and it leads back to AudioActivity.
        if (startEqualizerFirst) {
            drawerLayout.setEnabled(true);
            menuButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
            menuButton.setOnClickListener(this);
            // set a custom title adapter
            listView.setAdapter(new SimpleAdapter(this, buildDrawerItems(),
                    R.layout.equalizer_drawer_list_item, new String[]{"title", "img"},
                    new int[]{R.id.title, R.id.img}));

            // set the listener for the drawer menu:
            listView.setOnItemClickListener(this);
        } else {
            drawerLayout.setEnabled(false);
            menuButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(this);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // the drawer is only used when the equalizer is the start screen
                if (!startEqualizerFirst)
                    drawerLayout.closeDrawers();
            }

        });

        presetNameView = findViewById(R.id.preset_name);
        presetNameView.setOnClickListener(this);

        // Power button
        powerButton = findViewById(R.id.power_button);
        powerButton.setOnClickListener(this);

        // Bass knob
        bassKnob = findViewById(R.id.bass_knob);
        bassKnob.setArc(45);
        bassKnob.setOnChangeListener(new RotatView.RotateListener() {

            @Override
            public void onRotateStart() {
                if (vibrationEnabled
                        && serviceConnected)
                    vibrator.vibrate(new long[]{0, 15}, -1);

            }

            @Override
            public void onRotateEnd() {
                // Pushes the current preset name to the service once the drag ends, instead of on
                // every degree step.
                if (service != null) {
                    try {
                        service.setPresetName(currentPresetName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onDegreeChanged(float degrees) {
                try {

                    if (service != null) {
                        // getDegreeFraction is used as a fraction of the full range: times 12 for the
                        // tick level, times the maximum for the strength. For example, 0.5 gives
                        // level 6 and half of maxBassLevel.
                        int level = (int) (bassKnob.getDegreeFraction() * 12);
                        // Vibrates once per tick crossing, for example from 5 to 6, not on every
                        // degree change.
                        if (bassLevel != level) {
                            if (vibrationEnabled
                                    && serviceConnected)
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            bassLevel = level;
                        }
                        service.setBassLevel((int) (bassKnob.getDegreeFraction() * EQService.maxBassLevel), false);
                        // The progress arc follows the knob's raw degree.
                        bassArc.setDegree(bassKnob.getDegree());
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
        // Virtualizer knob
        virtualizerKnob = findViewById(R.id.virtualizer_knob);
        virtualizerKnob.setArc(45);
        virtualizerKnob.setOnChangeListener(new RotatView.RotateListener() {


            @Override
            public void onRotateStart() {
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 15}, -1);
            }

            @Override
            public void onRotateEnd() {
                if (service != null) {
                    try {
                        service.setPresetName(currentPresetName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDegreeChanged(float degrees) {
                try {
                    if (service != null) {

                        // Ticks run from 0 to 12, as for the bass knob.
                        int level = (int) (virtualizerKnob.getDegreeFraction() * 12);

                        if (virtualizerLevel != level) {
                            if (vibrationEnabled
                                    && serviceConnected)
                                vibrator.vibrate(new long[]{0, 15}, -1);
                            virtualizerLevel = level;
                        }
                        // Same scaling as the bass knob, with maxVirtualizerLevel as the upper
                        // bound.
                        service.setVirtualizerLevel((int) (virtualizerKnob.getDegreeFraction() * EQService.maxVirtualizerLevel),
                                false);
                        virtualizerArc.setDegree(virtualizerKnob.getDegree());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });

        // The background arcs are drawn as full 360-degree circles behind the bass and virtualizer
        // progress arcs.
        ArcProgressView bassBg = findViewById(R.id.bass_arc_bg);
        bassBg.setImageResource(R.drawable.bar_bg);
        bassBg.setDegree(360);

        ArcProgressView virtualizerBg = findViewById(R.id.virtualizer_arc_bg);
        virtualizerBg.setImageResource(R.drawable.bar_bg);
        virtualizerBg.setDegree(360);

        bassArc = findViewById(R.id.bass_arc);
        virtualizerArc = findViewById(R.id.virtualizer_arc);
        // Loaded here because onServiceConnected, onSharedPreferenceChanged and the reverb popup
        // all index into it.
        reverbTypeNames = getResources().getStringArray(R.array.reverb_types_entries);
    }

    /**
     * Rebuilds the preset popup each time it opens. It reloads presets from the store, shows Save
     * only for custom levels, and wires a tap to apply a preset and a long press to open a
     * rename/delete dialog. The caller, onClick, shows the result with showAsDropDown under the
     * label.
     */
    public final void showPresetPopup() {

        // Dropped first so that each opening builds a fresh popup over the reloaded list.
        this.presetPopup = null;

        presets = presetStore.getAll();

        View popUpView = getLayoutInflater().inflate(R.layout.equalizer_popup_menu_item, null); // inflating
        // view
        ListView listView = popUpView.findViewById(R.id.list);
        TextView save = popUpView.findViewById(R.id.popup_save_tv);
        save.setOnClickListener(new SavePresetClickListener(EqualizerActivity.this));
        if (isCustomPreset) {
            save.setVisibility(View.VISIBLE);
        } else {
            save.setVisibility(View.GONE);
        }

        listView.setAdapter(new PresetListAdapter(EqualizerActivity.this, presets));

        listView.setOnItemClickListener(new OnItemClickListener() {

            @SuppressLint("ShowToast")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A tap applies the preset. The label, name and flag are set first, then the popup
                // closes, the service receives the name, and each bar moves through
                // setCurrentDBValue.
                presetNameView.setText(presets.get(position).getName());
                currentPresetName = presets.get(position).getName();
                isCustomPreset = false;
                if (presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                }
                try {
                    if (service != null) {
                        service.setPresetName(currentPresetName);
                    }
                    for (int i = 0; i < BandConfig.getBandCount(); i++) {
                        seekBars[i].setCurrentDBValue(presets.get(position).getBandLevel(i));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @SuppressLint("ShowToast")
            @SuppressWarnings("deprecation")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Here you can trigger a vibrate event with:
                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 30}, -1);

                // The popup closes before the rename dialog opens.
                if (presetPopup.isShowing() && !isFinishing()) {
                    presetPopup.dismiss();
                }
                final Dialog renameDialog = new Dialog(EqualizerActivity.this);
                renameDialog.show();
                renameDialog.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = LayoutInflater.from(EqualizerActivity.this);
                @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.renameview, null);

                Window dialogWindow = renameDialog.getWindow();
                if (dialogWindow != null) {
                    try {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialogWindow.setContentView(v);
                }
                // The field is prefilled with the preset's current name, so a rename starts from
                // it.
                final EditText editText = v
                        .findViewById(R.id.rename_etv);
                editText.setText(presets.get(position).getName());
                editText.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Both calls force the soft keyboard up for the focused field. The Delete and Save
                // handlers hide it again.
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                v.findViewById(R.id.delete_tv).setOnClickListener(new OnClickListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View v) {
                        // Deletes from the store, then resets the label to custom if the deleted
                        // preset was the one shown. Only after that is the entry removed from the
                        // list, because both checks read presets.get(position).
                        presetStore.delete(presets.get(position));
                        if (presetNameView.getText().toString().equals(presets.get(position).getName())) {
                            presetNameView.setText(R.string.custom);
                            currentPresetName = getString(R.string.custom);
                            if (service != null) {
                                try {
                                    service.setPresetName(currentPresetName);
                                } catch (RemoteException e) {
                                }
                            }
                            isCustomPreset = true;
                        }

                        presets.remove(position);
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                        if (renameDialog.isShowing() && !isFinishing()) {
                            renameDialog.dismiss();
                        }
                    }
                });
                v.findViewById(R.id.save_tv).setOnClickListener(new OnClickListener() {

                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View v) {
                        if (editText.getText().toString().equals("")
                                || editText.getText().toString().trim().isEmpty()) {
                            Toast.makeText(EqualizerActivity.this, getString(R.string.name_is_empty), Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                // The old name is captured before the update so the label check
                                // below can tell whether the renamed preset was the one on
                                // display.
                                String oldName = presets.get(position).getName();
                                presetStore.update(presets.get(position),
                                        editText.getText().toString());
                                // The list is reloaded so it carries the new name.
                                presets = presetStore.getAll();
                                if (presetNameView.getText().toString().equals(
                                        oldName)) {
                                    presetNameView.setText(editText.getText().toString());
                                    currentPresetName = editText.getText().toString();
                                    if (service != null) {
                                        service.setPresetName(currentPresetName);
                                    }
                                    isCustomPreset = false;
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }

                                if (renameDialog.isShowing() && !isFinishing()) {
                                    renameDialog.dismiss();
                                }
                            } catch (Exception e) {
                                // A "UNIQUE" failure means another preset already has that name. A
                                // toast says so, and the dialog stays open for a different name.
                                if (String.valueOf(e.getMessage()).startsWith("UNIQUE")) {
                                    Toast.makeText(EqualizerActivity.this,
                                            getString(R.string.warning_duplicate_preset_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                });

                return false;
            }
        });

        // The width matches the preset label so the drop-down lines up under it.
        presetPopup = new PopupWindow(popUpView, presetNameView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT); // width and height
        presetPopup.setOutsideTouchable(true);
        try {
            // PopupWindow needs a background drawable for outside touches to dismiss it on older
            // platform versions.
            presetPopup.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Focusable so that the popup receives touches and the back key.
        presetPopup.setFocusable(true);
        presetPopup.setAnimationStyle(R.style.PopupAnimBottom);

    }

    /**
     * Lists the reverb types and maps a tapped position to a service reverb id. The PopupWindow is
     * created on the first call and reused on later ones.
     */
    public final void showReverbTypePopup() {
        View popUpView = getLayoutInflater().inflate(R.layout.equalizer_popup_menu_item, null); // inflating
        // view
        ListView listView = popUpView.findViewById(R.id.list);
        listView.setAdapter(new SimpleAdapter(EqualizerActivity.this, buildReverbTypeItems(),
                R.layout.equalizer_reverb_type_popup_item, new String[]{"title"},
                new int[]{R.id.title}));

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Here you can trigger a vibrate event with:

                if (vibrationEnabled)
                    vibrator.vibrate(new long[]{0, 20}, -1);
                reverbTypeView.setText(reverbTypeNames[position]);
                if (reverbTypePopup.isShowing() && !isFinishing()) {
                    reverbTypePopup.dismiss();
                }
                try {
                    if (service != null) {
                        // This is the reverse of the mapping in onServiceConnected. Positions 0 to
                        // 5 send ids 1 to 6, and position 6 sends 0; for example, tapping the
                        // first entry sets id 1.
                        switch (position) {
                            case 0:
                                service.setReverbPreset(1);
                                break;
                            case 1:
                                service.setReverbPreset(2);
                                break;
                            case 2:
                                service.setReverbPreset(3);
                                break;
                            case 3:
                                service.setReverbPreset(4);
                                break;
                            case 4:
                                service.setReverbPreset(5);
                                break;
                            case 5:
                                service.setReverbPreset(6);
                                break;
                            case 6:
                                service.setReverbPreset(0);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        if (reverbTypePopup == null) {
            // The width matches the reverb label so the drop-down lines up under it.
            reverbTypePopup = new PopupWindow(popUpView, reverbTypeView.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // width and height
            reverbTypePopup.setOutsideTouchable(true);
            try {
                reverbTypePopup.setBackgroundDrawable(new BitmapDrawable());
            } catch (Exception e) {
                e.printStackTrace();
            }
            reverbTypePopup.setFocusable(true);

            reverbTypePopup.setAnimationStyle(R.style.PopupAnimBottom);
        }

    }

    /**
     * Creates one bar per band and adds it to the container, then attaches a listener that
     * forwards that band's level. In both orders, seekBars[idx] and its tag hold the band index.
     * Slots are filled from 0 upward, which assumes an empty container; the bands-changed handler
     * calls removeAllViews first.
     */
    public final void buildSeekBars() {
        seekBars = new EqualizerSeekBar[BandConfig.getBandCount()];
        if (BarOrder.Companion.getInstance().isReversed()) {
            for (int idx = BandConfig.getBandCount() - 1; idx >= 0; idx--) {
                EqualizerSeekBar seekBar = (EqualizerSeekBar) LayoutInflater.from(this).inflate(R.layout.equalizer_seekbar_item, null);
                seekBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                seekBars[idx] = seekBar;
                seekBars[idx].setTag(idx);
                // In reversed order, band idx goes to slot count-1-idx. With 10 bands, band 9
                // lands in slot 0 and band 0 in slot 9.
                this.mSeekBarContainer.addView(seekBar, BandConfig.getBandCount() - 1 - idx);
            }
        } else {
            for (int idx = 0; idx < BandConfig.getBandCount(); idx++) {
                EqualizerSeekBar seekBar = (EqualizerSeekBar) LayoutInflater.from(this).inflate(R.layout.equalizer_seekbar_item, null);
                seekBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT));
                seekBars[idx] = seekBar;
                seekBars[idx].setTag(idx);
                this.mSeekBarContainer.addView(seekBars[idx], idx);
            }
        }

        for (int i = 0; i < BandConfig.getBandCount(); i++) {
            final int bandIndex = i;
            // Each listener captures its own band index so the service sets the right band.
            seekBars[i].setOnSeekBarChangeListener(new EqualizerSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(int level, boolean fromUser, boolean preset, boolean setDB) {
                    try {
                        // Changes are forwarded only once the connected callback has finished.
                        if (service != null && serviceConnected) {
                            service.setBandLevel(bandIndex, level);
                            // For a change not caused by a preset, the service's full levels text
                            // is compared with Arrays.toString of each stored preset's levels, for
                            // example "[300, 0, -200]". The label then shows that preset's name or
                            // custom.
                            if (!preset) {
                                String bandLevelsText = service.getBandLevelsText();
                                boolean isPreset = false;
                                int presetIndex = 0;
                                for (int j = 0; j < presets.size(); j++) {
                                    if (bandLevelsText.equals(Arrays.toString(presets.get(j).getBandLevels()))) {
                                        isPreset = true;
                                        presetIndex = j;
                                        break;
                                    }
                                }
                                if (isPreset) {
                                    currentPresetName = presets.get(presetIndex).getName();
                                    presetNameView.setText(currentPresetName);
                                    isCustomPreset = false;
                                } else {
                                    if (serviceConnected) {
                                        currentPresetName = getString(R.string.custom);
                                        presetNameView.setText(currentPresetName);
                                        isCustomPreset = true;
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onStepChanged() {

                    if (vibrationEnabled) {
                        vibrator.vibrate(new long[]{0, 15}, -1);

                    }
                }

                @Override
                public void onStopTrackingTouch() {
                    // The name is sent once per drag end rather than on every step.
                    if (service != null) {
                        try {
                            service.setPresetName(currentPresetName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public final void setMarqueePlaying(boolean playing) {
        ActivityHelper.updateMarquee(this, marqueeView, playing);
    }

    /**
     * Locked closed while the settings screen is open and unlocked again in onResume.
     */
    public final void setDrawerLocked(boolean locked) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(locked
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityUtils.onActivityResult(this, requestCode, resultCode);
        // Both helpers receive every result. Only result code 62 also refreshes the marquee from
        // the current music state.
        if (resultCode == 62) {
            setMarqueePlaying(audioManager.isMusicActive());
        }
        ActivityHelper.onActivityResult(this, requestCode);
    }

    /**
     * When the equalizer is not the start screen, back goes to AudioActivity. Otherwise an open
     * drawer is closed first, and only then is back handed to ActivityHelper, along with whether
     * the marquee is visible.
     */
    @Override
    public void onBackPressed() {
        if (!startEqualizerFirst) {
            startActivity(new Intent(EqualizerActivity.this, AudioActivity.class));
            finish();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            boolean playing = marqueeView.getVisibility() == View.VISIBLE;
            ActivityHelper.onBackPressed(this, playing, new ActivityHelper.BackPressCallback() {
                @Override
                public void onBackPressed() {
                    ActivityUtils.onBackPressed(EqualizerActivity.this);
                }

            });
        }
    }

    /**
     * One handler for every clickable view, matched by object identity against the fields.
     */
    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            purchaseDialog.cancel();
        } else if (v == purchaseButton) {
            purchaseDialog.cancel();
            // Tries to open the package com.android.vending directly with a view intent. If that
            // package is absent, getLaunchIntentForPackage returns null, the chained call throws,
            // and the catch retries with a plain ACTION_VIEW intent.
            try {
                String mUrl = "market://details?id=com.example.premiumapp";

                final Uri mUri = Uri.parse(mUrl);
                final Intent intent = this.getPackageManager()
                        .getLaunchIntentForPackage("com.android.vending")
                        .setAction(Intent.ACTION_VIEW);
                intent.setData(mUri);

                startActivity(intent);

            } catch (Exception e1) {
                try {
                    String mUrl = "market://details?id=com.example.premiumapp";
                    final Uri mUri = Uri.parse(mUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == menuButton) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (v == audioButton) {
            startActivity(new Intent(EqualizerActivity.this, AudioActivity.class));
            finish();
        } else if (v == powerButton) {
            if (vibrationEnabled)
                vibrator.vibrate(new long[]{0, 30}, -1);
            try {
                // Reads the on/off state and sends its inverse. Any failure, including an unbound
                // service, is caught and logged, so the tap has no effect.
                boolean equalizerEnabled = service.isEqualizerEnabled();
                service.setEqualizerEnabled(!equalizerEnabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == presetNameView) {
            // A second tap on the label closes an open popup. Otherwise a new popup is built and
            // shown.
            if (presetPopup != null && presetPopup.isShowing() && !isFinishing()) {
                presetPopup.dismiss();
            } else {
                showPresetPopup();
                presetPopup.showAsDropDown(v, 0, 0);
            }
        } else if (v == reverbTypeView) {
            // Called before the show check because the first call creates reverbTypePopup, which
            // would otherwise be null below.
            showReverbTypePopup();
            if (reverbTypePopup.isShowing() && !isFinishing()) {
                reverbTypePopup.dismiss();
            } else {
                reverbTypePopup.showAsDropDown(v, 0, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service explicitly keeps it running independently of the binding made later
        // in layoutWaiter.
        startService(new Intent(this, EQService.class));
        WindowHelper.setup(this);
        // Window features have to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        startEqualizerFirst = prefs.getBoolean("start_equalizer_first", false);
        reverbEnabled = prefs.getBoolean("enable_reverb", true);
        setContentView(R.layout.activity_equalizer);

        mSeekBarContainer = findViewById(R.id.seekbar_container);
        mSeekBarScrollView = findViewById(R.id.seek_bar_scroll_view);
        // The bars exist before initView, before the receiver can fire, and before the service
        // connection fills them.
        buildSeekBars();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            setMarqueePlaying(audioManager.isMusicActive());
        presetStore = new PresetDatabase(this);
        // First load of the shared list used for preset matching.
        presets = presetStore.getAll();
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.bassbooster.equalizer.exit");
        filter.addAction("music.bassbooster.equalizer.updateui");
        filter.addAction(PlaybackActions.Companion.getPlayStateChangedAction(this));
        filter.addAction(BroadcastActions.Companion.getInstance(this)
                .getPresetChangedAction());
        filter.addAction(BroadcastActions.Companion.getInstance(this)
                .getBassChangedAction());
        filter.addAction(BroadcastActions.Companion.getInstance(this)
                .getVirtualizerChangedAction());
        filter.addAction(BroadcastActions.Companion.getInstance(this)
                .getBandsChangedAction());
        filter.addAction("music.bassbooster.equalizer.close_full_activity");
        try {
            // A registration failure is only logged. onDestroy catches the
            // IllegalArgumentException that unregistering an unregistered receiver raises.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        // wait for the layout
        handler.post(layoutWaiter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioButton.setBackgroundResource(
                    R.drawable.ic_audio_button_background);
            menuButton.setBackgroundResource(
                    R.drawable.ic_audio_button_background);
        }

        // Runs after layout, when the widths are known. In right-to-left layouts the scroll starts
        // at the far end (container width minus view width), otherwise at 0. The intro animation
        // then starts.
        mSeekBarScrollView.post(new Runnable() {

            @Override
            public void run() {
                mSeekBarScrollView.scrollTo(RtlHelper.Companion.isRtl() ? mSeekBarContainer.getWidth() -
                        mSeekBarScrollView.getWidth() : 0, 0);
                showAnimation();
            }

        });
    }

    /**
     * Tells the service this client is leaving before unbinding, then releases the marquee and
     * unregisters the receiver. super.onDestroy runs last.
     */
    @SuppressLint("ShowToast")
    @Override
    public void onDestroy() {

        try {
            if (service != null) {
                service.onClientDestroyed();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (marqueeView != null)
            marqueeView.release();
        // Cleared so that listeners firing during teardown stop forwarding band changes.
        serviceConnected = false;
        // unbind the service
        if (serviceToken != null)
            ServiceBinder.unbind(serviceToken);

        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();

    }

    @SuppressLint("ShowToast")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The positions follow the row order built by buildDrawerItems.
        switch (position) {
            case 0:
                Intent acousticIntent = new Intent(EqualizerActivity.this, AudioActivity.class);
                acousticIntent.putExtra("waitForVisualizer", "wait");
                acousticIntent.putExtra("isNeedSleep", false);
                startActivity(acousticIntent);
                // Reads the preference again rather than the cached flag, so a change made since
                // creation is honoured.
                if (
                        !prefs.getBoolean(
                                "start_equalizer_first",
                                false))
                    finish();
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawers();
                break;

            case 1:
                // The visualizer opens in non-fullscreen mode. The preference is written before
                // the activity starts.
                PreferenceManager.getDefaultSharedPreferences(EqualizerActivity.this).edit()
                        .putBoolean("full_screen_model", false).apply();

                Intent eqintent = new Intent(EqualizerActivity.this, EQActivity.class);
                eqintent.putExtra("waitForVisualizer", "wait");
                eqintent.putExtra("unfullscreen", "unfull");
                startActivity(eqintent);
                finish();
                break;

            // Settings
            case 2:
                Intent settingsIntent = new Intent(this, Settings2Activity.class);
                settingsIntent.putExtra("isMarqueeActivity", true);
                // The drawer is locked closed while settings are open, and onResume unlocks it.
                startActivityForResult(settingsIntent, 209);
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                    setDrawerLocked(true);
                }
                break;

            // Rate
            case 3:
                String url;

                // Rate opens this app's own store listing, with the same direct-then-fallback
                // launch as the purchase branch.
                url = "market://details?id=" + this.getPackageName();

                final Uri uri = Uri.parse(url);

                try {
                    final Intent intent = this.getPackageManager()
                            .getLaunchIntentForPackage("com.android.vending")
                            .setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e1) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume to bracket the analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Unlocks the drawer after returning from settings and refreshes the marquee for music
        // that started or stopped meanwhile.
        setDrawerLocked(false);
        if (audioManager != null) {
            setMarqueePlaying(audioManager.isMusicActive());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        if ("enable_vibration".equals(key)) {
            vibrationEnabled = prefs.getBoolean("enable_vibration", true);
        } else if ("start_equalizer_from_notification".equals(key)) {
            prefs.getBoolean("start_equalizer_from_notification", false);
        } else if ("enable_reverb".equals(key)) {
            // When enabled, the row is shown, the stored reverb preset is sent to the service, and
            // its name is shown using the same id-to-position mapping as onServiceConnected. When
            // disabled, the row is hidden and reverb id 0 is sent. Any failure is logged after the
            // row's visibility has already changed.
            reverbEnabled = prefs.getBoolean("enable_reverb", false);
            try {
                if (reverbEnabled) {
                    reverbLayout.setVisibility(View.VISIBLE);
                    short reverbType = ReverbPrefs.getReverbPreset(EqualizerActivity.this);
                    service.setReverbPreset(reverbType);
                    switch (reverbType) {
                        case 0:
                            reverbTypeView.setText(reverbTypeNames[6]);
                            break;

                        case 1:
                            reverbTypeView.setText(reverbTypeNames[0]);
                            break;

                        case 2:
                            reverbTypeView.setText(reverbTypeNames[1]);
                            break;

                        case 3:
                            reverbTypeView.setText(reverbTypeNames[2]);
                            break;

                        case 4:
                            reverbTypeView.setText(reverbTypeNames[3]);
                            break;

                        case 5:
                            reverbTypeView.setText(reverbTypeNames[4]);
                            break;

                        case 6:
                            reverbTypeView.setText(reverbTypeNames[5]);
                            break;
                    }
                } else {
                    reverbLayout.setVisibility(View.GONE);
                    service.setReverbPreset(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Forwards the value to the service only when bound; otherwise the call does nothing.
     */
    @Override
    public void setServiceProxy(int proxy) {
        if (service != null) {
            try {
                service.setProxy(proxy);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the collapsed state to the service only when bound.
     */
    @Override
    public void expandCollapseView(boolean collapse) {
        if (service != null) {
            try {
                service.setViewCollapsed(collapse);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on API 28 and up with reversed bar order. A zero-duration translate first moves
     * the bars one scroll-view width off screen, right in RTL and left otherwise. When it ends, a
     * 1.5 s decelerating translate slides them back to 0, and setFillAfter holds each offset in
     * between.
     */
    public final void showAnimation() {
        Log.d("TAGF", "showAnim");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (BarOrder.Companion.getInstance().isReversed()) {
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(0,
                                RtlHelper.Companion.isRtl() ? mSeekBarScrollView.getWidth()
                                        : -mSeekBarScrollView.getWidth(),
                                0, 0);
                translateAnimation.setDuration(0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TranslateAnimation translateAnimation =
                                new TranslateAnimation(RtlHelper.Companion.isRtl() ? mSeekBarScrollView.getWidth() : -mSeekBarScrollView.getWidth(),
                                        0, 0, 0);
                        translateAnimation.setDuration(1500);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new DecelerateInterpolator());
                        mSeekBarContainer.setAnimation(translateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mSeekBarContainer.setAnimation(translateAnimation);
            }
        }
    }

}
