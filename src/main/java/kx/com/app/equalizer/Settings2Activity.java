/*
 * Settings screen that shows several on/off preferences as checkboxes, loads them from the default
 * SharedPreferences in onCreate and writes each one back when onClick toggles it. onClick
 * dispatches on the clicked view's id. Besides the toggles, it opens the privacy, gift, rate and
 * share screens, starts the remove-ads dialog or opens a store page. The fromMarquee flag, taken
 * from the launching intent, decides what the marquee row does and whether going back returns
 * result 62. A receiver registered in onCreate and unregistered in onDestroy finishes the page on
 * either exit broadcast, and onDestroy also releases the ad view and empties the ad layouts.
 */
package kx.com.app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.fenvaro.marquee.MarqueeSmallCircleView;
import com.fenvaro.marquee.ui.MarqueeSettings2Activity;
import music.bassbooster.equalizer.R;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

import unnamed.AppContext;
import unnamed.AdCallback;
import unnamed.ActivityHelper;
import unnamed.ActivityUtils;
import unnamed.MarqueeStyle;
import unnamed.DebugLog;
import unnamed.AdManager;
import unnamed.RateUtils;
import unnamed.AdLayouts;

public class Settings2Activity extends AppContext {
    /**
     * Looked up by id in onCreate. onClick keeps each checkbox in step with its matching boolean
     * field, so the box always shows the value that was last written.
     */
    public AppCompatCheckBox fullModelCheckBox,notificationCheckBox, vibrationCheckBox, startFromNotificationCheckBox, startFirstCheckBox, reverbCheckBox;
    public MarqueeSmallCircleView marqueeView;
    /**
     * Backed by the "enable_changed_ten" key, which defaults to true. Its row is hidden below
     * Android Q, but the value is still loaded.
     */
    public boolean enableChangedTen;
    public SharedPreferences prefs;
    /**
     * Cached preference values. Each toggle in onClick flips the field, mirrors it on the checkbox
     * and writes it with apply(), so the field and the stored value stay equal. Defaults when a
     * key is absent: full screen false, notification true, vibration true, start from notification
     * false, start first false, reverb true.
     */
    public boolean fullScreenModel,notificationEnabled, vibrationEnabled, startFromNotification, startFirst, reverbEnabled;

    public AppCompatCheckBox enableTenCheckBox;
    /**
     * Found by id in onCreate and set to null in onDestroy, so getAdContainer returns null once
     * the page is destroyed.
     */
    public LinearLayout adContainer;
    /**
     * Comes from AdLayouts.provider and may be null. In that case nothing is added to adContainer
     * and no AdView is created.
     */
    public LinearLayout adLayout;
    /**
     * Set only when adLayout is non-null; destroyed in onDestroy.
     */
    public AdView adView; 

    // 隐藏去广告按钮
    public void hideAdViews() {
        // Hides only the remove-ads button and its row. The get-pro button and the ad container
        // keep their visibility.
        findViewById(R.id.remove_ad_bt).setVisibility(View.GONE);
        findViewById(R.id.remove_ad_bt_layout).setVisibility(View.GONE);
    }

    /**
     * Opens the remove-ads dialog. When its callback reports the ads removed, the ad container is
     * emptied and hidden if it still exists, and then the remove-ads button is hidden.
     */
    public final void removeAds() {
        AdManager.getInstance().showRemoveAdsDialog(this, new AdCallback() {
            @Override
            public void onAdsRemoved() {
                // 检查广告容器是否存在
                if (getAdContainer(Settings2Activity.this) != null) {
                    // 清除广告容器
                    getAdContainer(Settings2Activity.this).removeAllViews();
                    getAdContainer(Settings2Activity.this).setVisibility(View.GONE);
                }

                // 确保所有广告按钮都被隐藏
                hideAdViews();
            }
        });
    }

    // 供回调访问本页面的广告容器
    public static LinearLayout getAdContainer(Settings2Activity activity) {
        // Returns the field as is: null before onCreate assigns it and after onDestroy clears it.
        return activity.adContainer;
    }

    /**
     * Finishes the page on either of the two actions. onCreate adds exactly these two actions to
     * the receiver's filter.
     */
    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Constant-first equals keeps a null action from throwing.
            if ("music.bassbooster.equalizer.exit".equals(intent.getAction())||"music.bassbooster.equalizer.close_full_activity".equals(intent.getAction())){
                Settings2Activity.this.finish();
            }
        }
    };

    /**
     * True only when the launching intent carries "isMarqueeActivity" set to true; stays false
     * otherwise.
     */
    public boolean fromMarquee = false;

    /**
     * Fills a builder with colors, icons and flags and calls build(). onClick calls this just
     * before it opens the marquee settings screen.
     */
    public final void configureMarqueeStyle() {
        MarqueeStyle.Builder builder = new MarqueeStyle.Builder();
        builder.setBackgroundColor(Color.parseColor("#00B8FE"));
        builder.setIconColor(Color.parseColor("#00B8FE"));
        builder.setShowTitle(true);
        builder.setBackIcon(R.drawable.equlizer_back);
        builder.setTextColor(Color.parseColor("#323233"));
        // Formats the accent color as eight uppercase hex digits after '#'. For example,
        // 0xFF00B8FE becomes "#FF00B8FE".
        builder.setTitle(String.format("#%08X",getResources().getColor(R.color.colorAccent)));
        builder.setHighlightColor(getResources().getColor(R.color.balloon_rateus_background));
        builder.setShadowColor(Color.BLACK);

        builder.setSubTitleColor(getResources().getColor(R.color.balloon_rateus_background));
        builder.setProgressColor(getResources().getColor(R.color.color_shadow));
        builder.setTrackColor(getResources().getColor(R.color.color_shadow));
        builder.setLeftIcon(R.drawable.ic_previous_24dp);
        builder.setRightIcon(R.drawable.ic_next_24dp);

        // 禁用点击空白处关闭弹窗
        builder.setCancelable(false);

        builder.build();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 57 is the request code onClick uses to start MarqueeSettings2Activity. The marquee view
        // is re-attached whatever resultCode comes back.
        if (requestCode == 57) {
            ActivityHelper.attachMarquee(this,marqueeView,true);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the marquee screen, the caller gets result 62. Otherwise no result is
        // set, so the caller receives the default canceled result.
        if(fromMarquee){
            Intent intent = new Intent();
            setResult(62, intent);
        }
        finish();
    }

    /**
     * Each branch matches one view id. The preference branches all follow the same three steps:
     * flip the field, update its checkbox, persist it.
     */
    public void onClick(View v) {
        int id = v.getId();
        // From the marquee screen this opens the marquee settings with request code 57, which
        // onActivityResult handles. Otherwise it returns result 61 to the caller and closes.
        if (id == R.id.marquee) {
                if(fromMarquee){
                    configureMarqueeStyle();
                    startActivityForResult(new Intent(this,MarqueeSettings2Activity.class),57);
                }else{
                    Intent intent = new Intent();
                    setResult(61, intent);
                    finish();
                }
        } else if (id == R.id.enable_changed_ten) {
                enableChangedTen = !enableChangedTen;
                enableTenCheckBox.setChecked(enableChangedTen);
                SharedPreferences.Editor editorChangedTen= prefs.edit();
                editorChangedTen.putBoolean("enable_changed_ten", enableChangedTen);
                // apply() writes in the background, so the click does not wait for disk.
                editorChangedTen.apply();
        } else if (id == R.id.full_model) {
                // This row is hidden in onCreate, so the case only runs if that is changed.
                fullScreenModel = !fullScreenModel;
                fullModelCheckBox.setChecked(fullScreenModel);
                SharedPreferences.Editor editorFullModel= prefs.edit();
                editorFullModel.putBoolean("full_screen_model", fullScreenModel);
                editorFullModel.apply();

        } else if (id == R.id.privacy_btn) {
                startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.remove_ad_bt) {
                removeAds();


        } else if (id == R.id.get_pro_bt) {
                // The analytics event is logged before any launch attempt, so it is counted even
                // if no store can be opened.
                MobclickAgent.onEvent(this, "pro_version");
                try {
                    Uri uri = Uri.parse("market://details?id=music.bassbooster.equalizer.pay");
                    // First attempt: take the launch intent of the named store package and turn it
                    // into a VIEW of the market URI. If that package is absent,
                    // getLaunchIntentForPackage returns null, setAction throws
                    // NullPointerException, and the fallback below runs.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);

                } catch (Exception e2) {
                    try {
                        Uri uri = Uri.parse("market://details?id=music.bassbooster.equalizer.pay");
                        // Fallback: a plain VIEW of the same URI, letting the system pick a
                        // handler. If nothing handles it, the exception is only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }

        } else if (id == R.id.start_equalizer_first) {
                startFirst = !startFirst;
                startFirstCheckBox.setChecked(startFirst);
                SharedPreferences.Editor editorStartFirst = prefs.edit();
                editorStartFirst.putBoolean("start_equalizer_first", startFirst);
                editorStartFirst.apply();
        } else if (id == R.id.reverb_box) {
                reverbEnabled = !reverbEnabled;
                reverbCheckBox.setChecked(reverbEnabled);
                SharedPreferences.Editor reverbEnabledEditor = prefs.edit();
                reverbEnabledEditor.putBoolean("enable_reverb", reverbEnabled);
                reverbEnabledEditor.apply();
        } else if (id == R.id.notification_box) {
                notificationEnabled = !notificationEnabled;
                notificationCheckBox.setChecked(notificationEnabled);
                SharedPreferences.Editor notificationEnabledEditor = prefs.edit();
                notificationEnabledEditor.putBoolean("enable_notification", notificationEnabled);
                notificationEnabledEditor.apply();
        } else if (id == R.id.vibration_box) {
                vibrationEnabled = !vibrationEnabled;
                vibrationCheckBox.setChecked(vibrationEnabled);
                SharedPreferences.Editor vibrationEnabledEditor = prefs.edit();
                vibrationEnabledEditor.putBoolean("enable_vibration", vibrationEnabled);
                vibrationEnabledEditor.apply();
        } else if (id == R.id.start_equalizer_from_notification) {
                startFromNotification = !startFromNotification;
                startFromNotificationCheckBox.setChecked(startFromNotification);
                SharedPreferences.Editor editorFromNotification = prefs.edit();
                editorFromNotification.putBoolean("start_equalizer_from_notification", startFromNotification);
                editorFromNotification.apply();
        } else if (id == R.id.setting_gift) {
                Intent giftintent= new Intent(this, GiftWithGameActivity.class);
                startActivity(giftintent);
        } else if (id == R.id.rate_btn) {
                MobclickAgent.onEvent(this, "settings_rate");
                // Logs the rate event before handing off to RateUtils.
                RateUtils.rate(this);
        } else if (id == R.id.share_btn) {
                ActivityUtils.share(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tablets may rotate freely; every other device is locked to portrait.
        if (EQActivity.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings2_activity);
        Intent intent = getIntent();
        if (intent!=null){
            // The extra is read only when present, so fromMarquee keeps its false default
            // otherwise.
            if (intent.hasExtra("isMarqueeActivity")){
                fromMarquee = intent.getBooleanExtra("isMarqueeActivity", fromMarquee);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setTitle(R.string.music_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        enableTenCheckBox = (AppCompatCheckBox)findViewById(R.id.enable_changed_ten_checkbox);
        fullModelCheckBox = (AppCompatCheckBox) findViewById(R.id.full_model_checkbox);
        notificationCheckBox = (AppCompatCheckBox)findViewById(R.id.notification_checkbox);
        vibrationCheckBox = (AppCompatCheckBox)findViewById(R.id.vibration_checkbox);
        startFromNotificationCheckBox = (AppCompatCheckBox)findViewById(R.id.start_equalizer_from_notification_checkbox);
        startFirstCheckBox = (AppCompatCheckBox)findViewById(R.id.start_equalizer_first_checkbox);
        reverbCheckBox = (AppCompatCheckBox)findViewById(R.id.reverb_checkbox);
        // Preferences must be loaded before the checkboxes are set, so each box starts with the
        // stored value or its default.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        enableChangedTen = prefs.getBoolean("enable_changed_ten", true);
        fullScreenModel = prefs.getBoolean("full_screen_model", false);
        notificationEnabled = prefs.getBoolean("enable_notification",true);
        vibrationEnabled = prefs.getBoolean("enable_vibration", true);
        startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
        startFirst = prefs.getBoolean("start_equalizer_first",false);
        reverbEnabled = prefs.getBoolean("enable_reverb", true);
        DebugLog.log("isCheckboxChanged="+enableChangedTen);
        enableTenCheckBox.setChecked(enableChangedTen);
        fullModelCheckBox.setChecked(fullScreenModel);
        notificationCheckBox.setChecked(notificationEnabled);
        vibrationCheckBox.setChecked(vibrationEnabled);
        startFromNotificationCheckBox.setChecked(startFromNotification);
        startFirstCheckBox.setChecked(startFirst);
        reverbCheckBox.setChecked(reverbEnabled);
        // Registers the same two actions that exitReceiver checks in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("music.bassbooster.equalizer.exit");
        intentFilter.addAction("music.bassbooster.equalizer.close_full_activity");
        // A failed registration is only logged, and the page then does not react to the exit
        // broadcasts; onDestroy catches the IllegalArgumentException that unregistering it throws.
        try {
            registerReceiver(exitReceiver, intentFilter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        marqueeView = (MarqueeSmallCircleView) findViewById(R.id.marquee_circle_view);
        // Attaches the marquee to the circle view. onActivityResult repeats this after the marquee
        // settings screen returns.
        ActivityHelper.attachMarquee(this,marqueeView,true);
        // The full screen row and its tip are always hidden, whatever the stored value.
        findViewById(R.id.full_model).setVisibility(View.GONE);
        findViewById(R.id.full_model_tip).setVisibility(View.GONE);
        // 初始化广告视图
        findViewById(R.id.get_pro_bt).setVisibility(View.VISIBLE);
        findViewById(R.id.get_pro_bt_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.remove_ad_bt).setVisibility(View.VISIBLE);
        findViewById(R.id.remove_ad_bt_layout).setVisibility(View.VISIBLE);

        // 根据购买状态控制礼物按钮显示
        if (!ActivityUtils.hasProVersion()) {
            findViewById(R.id.setting_gift).setVisibility(View.VISIBLE);
            findViewById(R.id.gift_btn_layout).setVisibility(View.VISIBLE);
        }
        adContainer = (LinearLayout) findViewById(R.id.adLayout_container);
        adLayout= AdLayouts.provider.createLayout(this);
        // Only a non-null layout is added to the container and given an AdView.
        if (adLayout != null) {
            adContainer.addView(adLayout);
            adView =  AdManager.getInstance().createAdView(this,adLayout);
        }

        // 根据PRO状态决定广告显示
        if (ActivityUtils.shouldHideAds(this)) {
            hideAdViews();
        }

        // The "enable_changed_ten" row and its tip are hidden below API 29 (Android Q).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            findViewById(R.id.enable_changed_ten).setVisibility(View.GONE);
            findViewById(R.id.enable_changed_ten_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view, then empties and drops both layouts, so later getAdContainer calls
        // return null.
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
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            unregisterReceiver(exitReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow goes through onBackPressed, so the marquee result is set the
            // same way as with the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Analytics pause and resume calls are paired with the activity's own lifecycle.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
