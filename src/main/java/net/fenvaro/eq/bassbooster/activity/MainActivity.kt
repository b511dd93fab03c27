/*
 * Hosts the main screen of an equalizer app: a tabbed pager of effect pages, a side menu drawer, a
 * playback control strip and a visualizer, all kept in step with a bound effects service.
 * MainActivity implements the callback interfaces its pages and menu call, and forwards each
 * effect change to IEQService, printing any remote failure. Startup runs through onCreate and then
 * initData on a coroutine, which loads the theme, starts and binds the service and registers a
 * playback receiver. Two broadcast receivers feed changes back: one for player metadata and play
 * state, one for service-side effect, volume and settings updates. Theme changes flow from
 * ThemeManager through applyTheme and applySelectedTheme into the views, the pages and the
 * service.
 */
package net.fenvaro.eq.bassbooster.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.Vibrator
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.service.EQService
import net.fenvaro.eq.bassbooster.service.IEQService
import unnamed.ActivityMainBinding
import unnamed.BarRenderer
import unnamed.BaseActivity
import unnamed.BroadcastActions
import unnamed.ColorTool
import unnamed.DefaultPlayerController
import unnamed.DensityUtils
import unnamed.EffectAnimator
import unnamed.EffectCallback
import unnamed.EffectPermissionHelper
import unnamed.EqualizerCallback
import unnamed.GiftItem
import unnamed.LayoutControlBinding
import unnamed.LogUtils
import unnamed.MainPagerAdapter
import unnamed.MarqueeConfig
import unnamed.MenuCallback
import unnamed.MediaKeySender
import unnamed.MenuFragment
import unnamed.MusicActions
import unnamed.PermissionPrefs
import unnamed.PlaybackReceiverRegistrar
import unnamed.PromotionCallback
import unnamed.PromotionConfig
import unnamed.PromotionManager
import unnamed.ServiceBinder
import unnamed.StartUp
import unnamed.StatusBarUtils
import unnamed.ThemeManager
import unnamed.ThemePrefs
import unnamed.TrackInfoHelper
import unnamed.VolumeListener
import unnamed.WindowUtils
import unnamed.EqualizerThemeManager
import java.util.ArrayList

/**
 * The activity itself is the listener for tabs, the drawer, clicks and the pager adapter's
 * callbacks, so each override below may be reached from a page, the menu, the drawer or a view.
 */
class MainActivity : BaseActivity(), EqualizerCallback, EffectCallback, PromotionCallback, VolumeListener, MenuCallback, TabLayout.OnTabSelectedListener, View.OnClickListener, DrawerLayout.DrawerListener {
    lateinit var binding: ActivityMainBinding
    /**
     * Bound to the same root view as binding, so it reaches the control strip views inside the
     * main layout rather than a separate inflation.
     */
    lateinit var secondaryBinding: LayoutControlBinding
    /**
     * When null, onDestroy skips the banner teardown and only clears adLayout.
     */
    var adContainer: LinearLayout? = null
    /**
     * False until the first onPageSelected call, so that first page selection shows no
     * interstitial and every later one does.
     */
    private var adsEnabled = false
    private var settingsLauncher: ActivityResultLauncher<Intent>? = null
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var permissionDialog: androidx.appcompat.app.AlertDialog? = null
    private var autoPlay = true
    /**
     * Null until serviceConnection connects and again after a disconnect; every forwarding method
     * below checks it and does nothing, or returns false, while it is null.
     */
    private var eqService: IEQService? = null
    /**
     * Token from ServiceBinder.bind; onDestroy unbinds with it only when binding produced one.
     */
    private var serviceBinding: ServiceBinder.Token? = null
    private var firstLaunch = true
    @Volatile
    private var menuFragment: MenuFragment? = null
    private var drawerOpen = false
    /**
     * musicInfoPending and windowFocused are the two gates of refreshMusicInfo: the service
     * connection or a theme selection sets the first, a window focus change sets the second, and
     * the refresh runs once both are true.
     */
    private var musicInfoPending = false
    private var windowFocused = false
    private var controller: DefaultPlayerController? = null
    private var pagerAdapter: MainPagerAdapter? = null
    private var audioManager: AudioManager? = null
    /**
     * While true, updateButtonListeners picks the control mode from whether music is active; the
     * play-state broadcast sets it to false and nothing sets it back, so media-key listeners are
     * used from then on.
     */
    private var tabButtonsEnabled = true
    /**
     * Main-looper handler on which scheduleIconDimDelayed queues dimIconsRunnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The three lock flags gate dimIconsRunnable: all start false, the play-state broadcast sets
     * all to true, and each control button clears one of them.
     */
    private var prevLocked = false
    private var nextLocked = false
    private var playLocked = false
    private var playbackRegistrar: PlaybackReceiverRegistrar? = null
    /**
     * Runs 2500 ms after a control click. It sets the three buttons to alpha 0.46 only when all
     * three locks are false, otherwise to full alpha. Example: 0.46 × 255 = 117.3, truncated to
     * 117; 1.0 gives 255. After a play-state broadcast, a play click clears only prevLocked, so
     * the buttons stay at 255 until next and previous clicks made while no music is active clear
     * the other two.
     */
    private val dimIconsRunnable: Runnable = Runnable {
        // Locks on the activity, the same monitor scheduleIconDimDelayed holds when posting.
        synchronized(this@MainActivity) {
            val dim = !prevLocked && !nextLocked && !playLocked
            val alpha = if (dim) 0.46f else 1.0f
            secondaryBinding.previousButton.imageAlpha = (alpha * 255).toInt()
            secondaryBinding.playButton.imageAlpha = (alpha * 255).toInt()
            secondaryBinding.nextButton.imageAlpha = (alpha * 255).toInt()
        }
    }
    private var vibrateEnabled = true
    /**
     * Handles the player broadcasts whose action names come from MusicActions; it is registered
     * through playbackRegistrar in initData and unregistered in onDestroy. An exception while
     * handling one broadcast is only printed.
     */
    private val playbackReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                // Metadata change: TrackInfoHelper.update writes the title and artist into the
                // strip, and a toast appears when its result reports no update.
                if (MusicActions.metaChangedAction(context) == action) {
                    if (!TrackInfoHelper.isUpdated(TrackInfoHelper.update(intent, secondaryBinding.trackName, secondaryBinding.trackArtist))) {
                        Toast.makeText(context, R.string.toast_song_failed, Toast.LENGTH_SHORT).show()
                    }
                } else if (MusicActions.playStateChangedAction(context) == action) {
                    // The chained assignment sets all three lock flags to true. Clearing
                    // tabButtonsEnabled makes every later updateButtonListeners() install the media-key
                    // listeners, whether or not music is active.
                    playLocked = true
                    nextLocked = playLocked
                    prevLocked = nextLocked
                    tabButtonsEnabled = false
                    updateButtonListeners()
                    // A missing extra counts as not playing.
                    val playState = intent.getBooleanExtra("isPlaying", false)
                    updatePlayIcon(playState)
                    // The first play-state event swaps the open-player prompt for the track row
                    // and its three buttons; later events find them in that state already and
                    // leave them alone.
                    if (secondaryBinding.tvOpen != null && secondaryBinding.tvOpen.visibility != View.GONE) {
                        secondaryBinding.tvOpen.visibility = View.GONE
                    }
                    if (secondaryBinding.trackLayout != null && secondaryBinding.trackLayout.visibility != View.VISIBLE) {
                        secondaryBinding.trackLayout.visibility = View.VISIBLE
                        secondaryBinding.nextButton.visibility = View.VISIBLE
                        secondaryBinding.playButton.visibility = View.VISIBLE
                        secondaryBinding.previousButton.visibility = View.VISIBLE
                    }
                    setButtonListeners(1)
                } else if (MusicActions.trackClearedAction(context) == action) {
                    // Track cleared: the title and artist views are reset through TrackInfoHelper.
                    TrackInfoHelper.reset(secondaryBinding.trackName, secondaryBinding.trackArtist)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private var vibrator: Vibrator? = null
    /**
     * Asks the service for the current track; falls back to "unknow" when the service is not
     * connected, the name comes back null, or the remote call throws.
     */
    val trackTitle: String
        get() = try {
            eqService?.trackName ?: "unknow"
        } catch (e: RemoteException) {
            e.printStackTrace()
            "unknow"
        }
    /**
     * Same fallback rules as trackTitle, for the artist name.
     */
    val trackArtist: String
        get() = try {
            eqService?.artistName ?: "unknow"
        } catch (e: RemoteException) {
            e.printStackTrace()
            "unknow"
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate; true only on a fresh start, false when the activity is
        // restored from saved state.
        firstLaunch = savedInstanceState == null
        super.onCreate(savedInstanceState)
        StartUp.init()
        // Setup errors of these four kinds are printed and skipped, so the player controller and
        // both result launchers below are still created even if inflation or view setup fails.
        try {
            WindowUtils.setup(this, true)
            binding = ActivityMainBinding.inflate(layoutInflater)
            secondaryBinding = LayoutControlBinding.bind(binding.root)
            setContentView(binding.root)
            // Published after the content view is set; onDestroy clears it.
            instance = this
            // Registered here and unregistered in onDestroy, so service updates reach the pages
            // for the whole life of the activity.
            registerServiceReceiver()
            initViews()
            initData()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IllegalAccessError) {
            e.printStackTrace()
        } catch (e: IncompatibleClassChangeError) {
            e.printStackTrace()
        } catch (e: InflateException) {
            e.printStackTrace()
        }
        controller = DefaultPlayerController(this, 1)
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started. On a denial the stored flag later decides, in
        // showPermissionDialog, between asking again and opening settings; either way the overlay
        // is rechecked.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
            if (!result) {
                // Remember whether the system will still show the permission prompt
                PermissionPrefs.setCanAskAgain(this, ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO"))
            }
            updatePermissionView()
        }
        // Returning from the app settings screen rechecks the permission, since the user may have
        // granted it there.
        settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { updatePermissionView() }
    }

    /**
     * Teardown runs in order: dialog, launchers, then in one try block the banner, instance,
     * playback receiver, saved theme, service unbind, service receiver, promotion and animator. An
     * exception in that block skips the steps after it; the service receiver has its own try, so a
     * failed unregister still lets the promotion and animator release run.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("onDestroy")
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog?.dismiss()
        }
        permissionLauncher?.unregister()
        settingsLauncher?.unregister()
        try {
            val container = adContainer
            if (container != null) {
                AdsHelper.getInstance(application).destroyBanner(container)
            }
            binding.adLayout.removeAllViews()
            instance = null
            playbackRegistrar?.unregister(this, playbackReceiver)
            // The same "setting_preference" file that initData reads.
            val editor = getSharedPreferences("setting_preference", MODE_PRIVATE).edit()
            // Stores ThemeManager.getSystemTheme() under "system_theme"; apply() writes in the
            // background, so onDestroy does not wait for disk.
            editor.putInt("system_theme", ThemeManager.getSystemTheme())
            editor.apply()
            serviceBinding?.let { ServiceBinder.unbind(it) }
            try {
                unregisterReceiver(serviceReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PromotionManager.release(application)
            menuFragment = null
            EffectAnimator.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gets the vibrator, audio manager and preferences at once, then moves the rest into a
     * coroutine: theme loading off the main thread, then service start, binding and screen setup
     * on it.
     */
    fun initData() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        val store = getSharedPreferences("setting_preference", MODE_PRIVATE)
        playbackRegistrar = PlaybackReceiverRegistrar()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        CoroutineScope(Dispatchers.Default).launch {
            ThemeManager.init(this@MainActivity)
            withContext(Dispatchers.Main) {
                // The activity may have finished while the theme loaded; this check then skips the
                // service start, binding and every view update.
                if (isFinishing || isDestroyed) return@withContext
                // Starting the service as well as binding it keeps it running after this activity
                // unbinds in onDestroy.
                startService(Intent(this@MainActivity, EQService::class.java))
                serviceBinding = ServiceBinder.bind(this@MainActivity, serviceConnection)
                // A null token means the bind failed; the user sees app_error and the activity is
                // asked to finish.
                if (serviceBinding == null) {
                    Toast.makeText(this@MainActivity, R.string.app_error, Toast.LENGTH_LONG).show()
                    finish()
                }
                applyTheme()
                var isMusicActive = false
                // Preference read, receiver registration and the audio check run on
                // Dispatchers.Default; isMusicActive is read only after this withContext returns,
                // so the value set inside is the one used.
                withContext(Dispatchers.Default) {
                    vibrateEnabled = store.getBoolean("is_vibration", true)
                    playbackRegistrar?.register(this@MainActivity, playbackReceiver)
                    isMusicActive = audioManager != null && audioManager!!.isMusicActive
                }
                // With music already playing at startup, the strip shows the track row and pause
                // icon and updateButtonListeners picks media-key mode; otherwise all three buttons
                // open the player and the play icon shows.
                if (isMusicActive) {
                    updatePlayIcon(true)
                    secondaryBinding.tvOpen.visibility = View.GONE
                    secondaryBinding.trackLayout.visibility = View.VISIBLE
                    updateButtonListeners()
                } else {
                    setButtonListeners(0)
                    updatePlayIcon(false)
                }
                setEqualizerVisible(isMusicActive)
                // commitAllowingStateLoss lets the menu fragment commit even if this coroutine
                // resumes after the activity's state was saved, where commit() would throw.
                supportFragmentManager.beginTransaction().also { tx ->
                    menuFragment = MenuFragment.newInstance()
                    menuFragment?.let {
                        try {
                            tx.replace(R.id.menuLayout, it, "MenuFragment")
                            tx.commitAllowingStateLoss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Hidden last, so the loading view covers the screen until theme, service and
                // controls are set up.
                binding.loadingView.visibility = View.GONE
            }
        }
    }

    /**
     * Labels each tab with the title at its position in MainPagerAdapter.getTabTitles(), so that
     * list needs an entry for every page.
     */
    class TabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            tab.setText(MainPagerAdapter.getTabTitles()[position])
        }
    }

    /**
     * Collects twelve actions into one filter for serviceReceiver: eleven names come from
     * BroadcastActions and one is a fixed string. A failed registration is printed, and onDestroy
     * wraps the matching unregister in its own try.
     */
    fun registerServiceReceiver() {
        val filter = IntentFilter()
        filter.addAction(BroadcastActions.getInstance(this).exitAction)
        filter.addAction(BroadcastActions.getInstance(this).presetChangedAction)
        filter.addAction(BroadcastActions.getInstance(this).bassBoostChangedAction)
        filter.addAction(BroadcastActions.getInstance(this).virtualizerChangedAction)
        filter.addAction("music.bassbooster.equalizernotify_widget_preset_update_ui")
        filter.addAction(BroadcastActions.getInstance(this).volumeRefreshAction)
        filter.addAction(BroadcastActions.getInstance(this).settingsChangedAction)
        filter.addAction(BroadcastActions.getInstance(this).volumeLevelAction)
        filter.addAction(BroadcastActions.getInstance(this).volumeValueAction)
        filter.addAction(BroadcastActions.getInstance(this).equalizerEnableAction)
        filter.addAction(BroadcastActions.getInstance(this).bassEnableAction)
        filter.addAction(BroadcastActions.getInstance(this).virtualizerEnableAction)
        try {
            registerReceiver(serviceReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each tab gets the selected icon when its index equals the pager's current item, otherwise
     * the normal icon, from the same index of the theme's arrays. Example: with three tabs and
     * currentItem 1, tab 1 uses selectedTabIcons[1] and tabs 0 and 2 use normalTabIcons[0] and
     * normalTabIcons[2]. Both arrays need at least tabCount entries.
     */
    fun updateTabColors() {
        val theme = ThemeManager.getCurrentTheme()
        var i = 0
        val tabCount = binding.tabLayout.tabCount
        while (i < tabCount) {
            val tab = binding.tabLayout.getTabAt(i)
            if (tab != null) {
                val icon = if (binding.viewPager.currentItem == i) theme.selectedTabIcons[i] else theme.normalTabIcons[i]
                tab.setIcon(ContextCompat.getDrawable(this, icon))
            }
            i++
        }
        // Unselected titles take tabTextColor; the selected title and the indicator take
        // accentColor.
        binding.tabLayout.setTabTextColors(
            ContextCompat.getColor(this, theme.tabTextColor),
            ContextCompat.getColor(this, theme.accentColor)
        )
        binding.tabLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        binding.tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(this, theme.accentColor)
        )
    }

    /**
     * Returns at once if no theme is loaded yet. Otherwise pushes the theme's colors, backgrounds
     * and icons into the status bar, tabs, marquee, menu button, control strip, background image,
     * header and gift view. The play button's icon is left to updatePlayIcon, which picks it from
     * the play state.
     */
    fun applyTheme() {
        val theme = ThemeManager.getCurrentTheme() ?: return
        StatusBarUtils.apply(this@MainActivity, theme.statusBarColor)
        updateTabColors()
        MarqueeConfig.Builder().setColor(theme.marqueeColor).setSecondaryColor(theme.marqueeSecondaryColor).setUseDefault(false).apply()
        binding.menuBtn.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.playButton.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.nextButton.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.previousButton.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.tvOpen.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.trackLayout.setBackgroundResource(theme.buttonBackground)
        secondaryBinding.nextButton.setImageResource(theme.nextIcon)
        secondaryBinding.previousButton.setImageResource(theme.previousIcon)
        binding.backgroundImage.setImageDrawable(
            ContextCompat.getDrawable(this, theme.backgroundDrawable))
        binding.headerView.setBackgroundColor(
            ContextCompat.getColor(this, theme.headerColor))
        binding.menuBtn.setImageDrawable(ColorTool.tintedDrawable(
            this, R.drawable.ic_menu,
            ContextCompat.getColor(this, theme.iconColor)))
        binding.giftView.setGiftColor(
            ContextCompat.getColor(this, theme.iconColor))
    }

    /**
     * Wires click, drawer, tab and pager listeners to this activity, builds the pager and its tab
     * mediator, and sets starting marquee colors that applyTheme later replaces.
     */
    fun initViews() {
        binding.clPermissionRoot.setOnClickListener(this)
        // Checked at once, so on a first run without the permission the overlay shows before the
        // user taps anything.
        updatePermissionView()
        binding.visualizerView.setRenderer(BarRenderer().apply { setFillRatio(0.5f) })
        binding.visualizerView.setScaleHeight(1.0f)
        binding.menuBtn.setOnClickListener(this)
        secondaryBinding.tvOpen.setOnClickListener(this)
        secondaryBinding.trackLayout.setOnClickListener(this)
        binding.drawerLayout.addDrawerListener(this)
        binding.tabLayout.addOnTabSelectedListener(this)
        binding.tabLayout.setTabIndicatorFullWidth(false)
        pagerAdapter = MainPagerAdapter(this, this)
        binding.viewPager.adapter = pagerAdapter
        // With an offscreen limit of 3, pages next to the current one stay created instead of
        // being rebuilt on each swipe.
        binding.viewPager.offscreenPageLimit = 3
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Titles and icon margins are reset each time a swipe settles.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    resetTabTitles()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 1 refreshes the bass page switches and position 2 resumes the volume
                // page, so each shows current state when it is selected.
                if (position == 1) {
                    pagerAdapter?.bassFragment?.refreshSwitches()
                }
                if (position == 2) {
                    pagerAdapter?.volumeFragment?.onFragmentResume()
                }
                // The first call only sets adsEnabled; each later selection shows an interstitial
                // through AdsHelper.
                if (adsEnabled) {
                    val ads = AdsHelper.getInstance(this@MainActivity.application)
                    ads.showInterstitialAd(this@MainActivity, "", false)
                }
                adsEnabled = true
            }
        })
        // attach() builds one tab per adapter page and names each through TabConfigurator.
        TabLayoutMediator(binding.tabLayout, binding.viewPager, TabConfigurator()).attach()
        // Posted so the resize runs after the tab views exist and carry layout params.
        binding.tabLayout.post {
            resizeTabs()
        }
        MarqueeConfig.Builder().setStartColor(ColorTool.wrapColor(ContextCompat.getColor(this, R.color.marquee_init_color))).setMiddleColor(ColorTool.wrapColor(ContextCompat.getColor(this, R.color.marquee_init_color2))).setEndColor(ColorTool.wrapColor(ContextCompat.getColor(this, R.color.marquee_init_color3))).apply()
    }

    // Resets tab titles and removes the bottom margin of each tab icon
    private fun resetTabTitles() {
        val tabCount = binding.tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = binding.tabLayout.getTabAt(i)
            if (tab != null) {
                // Each title goes through an empty value before the real one, so every tab's text
                // is set anew on each call.
                tab.setText("")
                tab.setText(MainPagerAdapter.getTabTitles()[i])
            }
        }
        for (i in 0 until tabCount) {
            // The icon view is the first child of each tab view; the null-safe chain leaves a tab
            // alone when its view or child is missing.
            val params = binding.tabLayout.getTabAt(i)?.view?.getChildAt(0)?.layoutParams as LinearLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = 0
            }
            binding.tabLayout.getTabAt(i)?.view?.getChildAt(0)?.layoutParams = params
        }
    }

    // Sizes each tab icon to 50dp without bottom margin
    private fun resizeTabs() {
        // Called after the first layout and on every tab selection; besides zeroing the bottom
        // margin as resetTabTitles does, it sets each icon view to 50dp square, converted to
        // pixels by DensityUtils.
        val tabCount = binding.tabLayout.tabCount
        for (i in 0 until tabCount) {
            val params = binding.tabLayout.getTabAt(i)?.view?.getChildAt(0)?.layoutParams as LinearLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = 0
            }
            if (params != null) {
                params.width = DensityUtils.dp2px(this, 50)
            }
            if (params != null) {
                params.height = DensityUtils.dp2px(this, 50)
            }
            binding.tabLayout.getTabAt(i)?.view?.getChildAt(0)?.layoutParams = params
        }
    }

    /**
     * STATE_IDLE arrives once the drawer has settled open or closed; the tab titles and icon
     * margins are reset then.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_IDLE) {
            resetTabTitles()
        }
    }

    /**
     * Uses the theme's normal icon at the tab's position; onTabSelected gives the newly selected
     * tab its selected icon.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        val theme = ThemeManager.getCurrentTheme()
        tab.setIcon(ContextCompat.getDrawable(this, theme.normalTabIcons[tab.position]))
    }

    /**
     * Runs once per pending request and only after a focus change: whichever of serviceConnection
     * and onWindowFocusChanged calls it first finds one gate closed and returns, the second does
     * the work. Clearing musicInfoPending first makes later calls skip it until something sets it
     * again. Track text is shown only while music is active; the pages are then synced to the
     * service's equalizer state and the system volume.
     */
    fun refreshMusicInfo() {
        if (musicInfoPending && windowFocused) {
            musicInfoPending = false
            if (audioManager != null && audioManager!!.isMusicActive) {
                TrackInfoHelper.show(secondaryBinding.trackName, trackTitle, secondaryBinding.trackArtist, trackArtist)
            }
            EffectPermissionHelper.checkPermission(this)
            pagerAdapter?.equalizerFragment?.onEqualizerStateChanged(isEqualizerEnabled())
            pagerAdapter?.volumeFragment?.apply { refreshTheme(); syncVolumeFromSystem() }
            pagerAdapter?.bassFragment?.refreshSwitches()
        }
    }

    /**
     * Gravity.START is the side the drawer opens from.
     */
    fun openDrawer() {
        binding.drawerLayout.openDrawer(Gravity.START)
        drawerOpen = true
    }

    /**
     * Like each forwarding method below, it calls the service only while connected and prints a
     * failed call; this one and setBandLevel catch any exception, the others only RemoteException.
     */
    override fun setBassAndVirtualizer(bass: Int, virtualizer: Int) {
        try {
            if (eqService != null) {
                eqService!!.setBassAndVirtualizer(bass, virtualizer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After the icon swap every tab is sized to 50dp again.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val theme = ThemeManager.getCurrentTheme()
        tab.setIcon(ContextCompat.getDrawable(this, theme.selectedTabIcons[tab.position]))
        resizeTabs()
    }

    override fun setVolumeLevel(boost: Int) {
        try {
            if (eqService != null) {
                eqService!!.setVolumeLevel(boost)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    // The Volume tab's boost hint: shown while a level is tapped or dragged, with the percent.
    private var hintPercent = 0
    /**
     * Looks up the hint view in the volume page on each call; when that page or its view does not
     * exist yet the result is null and the callers below change nothing.
     */
    private fun volumeHint() = pagerAdapter?.volumeFragment?.view?.findViewById<TextView>(R.id.hint_text)
    override fun setHintVisible(visible: Boolean) { volumeHint()?.visibility = if (visible) View.VISIBLE else View.INVISIBLE }
    /**
     * The percent is kept so refreshHint and onResumed can redraw it later, for example after the
     * volume page's view is recreated.
     */
    override fun setPercent(percent: Int) { hintPercent = percent; refreshHint() }
    override fun refreshHint() { volumeHint()?.text = getString(R.string.equalizer2_format_big_notification_subtitle, hintPercent) }
    override fun onResumed() = refreshHint()

    /**
     * Mode 1 installs the play/pause, next and previous media-key listeners; any other value, such
     * as the 0 used in initData, makes all three buttons open the player.
     */
    fun setButtonListeners(mode: Int) {
        secondaryBinding.playButton.setOnClickListener(if (mode == 1) playPauseClickListener else openPlayerClickListener)
        secondaryBinding.nextButton.setOnClickListener(if (mode == 1) nextClickListener else openPlayerClickListener)
        secondaryBinding.previousButton.setOnClickListener(if (mode == 1) previousClickListener else openPlayerClickListener)
    }

    /**
     * A granted permission hides the overlay as INVISIBLE, so it keeps its space in the layout;
     * otherwise it is made visible unless it already is.
     */
    fun updatePermissionView() {
        if (hasRecordPermission()) {
            binding.clPermissionRoot.visibility = View.INVISIBLE
        } else if (binding.clPermissionRoot.visibility != View.VISIBLE) {
            binding.clPermissionRoot.visibility = View.VISIBLE
        }
    }

    /**
     * Example: before any play-state broadcast, with no music playing, mode 0 is chosen and the
     * buttons open the player; once a broadcast has cleared tabButtonsEnabled, mode 1 is used even
     * when nothing plays.
     */
    fun updateButtonListeners() {
        if (tabButtonsEnabled) {
            if (audioManager != null && audioManager!!.isMusicActive) {
                setButtonListeners(1)
            } else {
                setButtonListeners(0)
            }
        } else {
            setButtonListeners(1)
        }
    }

    override fun setBassStrength(strength: Int) {
        try {
            if (eqService != null) {
                eqService!!.setBassStrength(strength)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setEqualizerEnabled(enabled: Boolean) {
        try {
            if (eqService != null) {
                eqService!!.setEqualizerEnabled(enabled)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setVirtualizerStrength(strength: Int) {
        try {
            if (eqService != null) {
                eqService!!.setVirtualizerStrength(strength)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false both when the service reports the equalizer off and when it is not connected
     * or the call fails; isBassEnabled and isVirtualizerEnabled follow the same rule.
     */
    override fun isEqualizerEnabled(): Boolean {
        return try {
            if (eqService != null) eqService!!.isEqualizerEnabled() else false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The index is passed to the service unchanged.
     */
    override fun setPreset(index: Int) {
        try {
            if (eqService != null) {
                eqService!!.setPreset(index)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun isBassEnabled(): Boolean {
        return try {
            if (eqService != null) eqService!!.isBassEnabled() else false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun setBassEnabled(enabled: Boolean) {
        try {
            if (eqService != null) {
                eqService!!.setBassEnabled(enabled)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun resetEffects() {
        try {
            if (eqService != null) {
                eqService!!.resetEffects()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun isVirtualizerEnabled(): Boolean {
        return try {
            if (eqService != null) eqService!!.isVirtualizerEnabled() else false
        } catch (e: RemoteException) {
            e.printStackTrace()
            false
        }
    }

    override fun setVirtualizerEnabled(enabled: Boolean) {
        try {
            if (eqService != null) {
                eqService!!.setVirtualizerEnabled(enabled)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setBandLevel(band: Int, level: Int) {
        try {
            if (eqService != null) {
                eqService!!.setBandLevel(band, level)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The result is offered to each check in turn: the effect permission flow, PromotionManager
     * for every result, request code 57, and request code 55 together with result code 58 for a
     * theme choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (EffectPermissionHelper.isEffectRequest(this, requestCode)) {
            // When the effect permission flow returns, the bass page's current bass and
            // virtualizer strengths are sent to the service again.
            pagerAdapter?.bassFragment?.let { setBassAndVirtualizer(it.getBassStrength(), it.getVirtualizerStrength()) }
        }
        PromotionManager.onActivityResult(this, requestCode, resultCode)
        if (requestCode == 57) {
            setEqualizerVisible(audioManager != null && audioManager!!.isMusicActive)
            menuFragment?.refreshVibrationSwitch()
        }
        if (requestCode == 55 && resultCode == 58) {
            // A missing is_cancel_select_theme reads as false, so the choice is applied.
            val extras = data!!.extras
            if (extras != null && !extras.getBoolean("is_cancel_select_theme", false)) {
                // Marks music info pending so the next focus change runs refreshMusicInfo and
                // resyncs the pages with the new theme.
                musicInfoPending = true
                val selected = ThemePrefs.getSelectedTheme(this)
                // The stored index both selects the theme and indexes getThemes(), so it must lie
                // within that list.
                ThemeManager.setSelectedIndex(selected)
                ThemeManager.setCurrentTheme(ThemeManager.getThemes()[selected])
                applySelectedTheme()
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the drawer first. Otherwise super.onBackPressed()
        // is never called here, so leaving the activity is up to PromotionManager.onBackPressed().
        if (binding.drawerLayout != null && binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START)
            drawerOpen = false
            return
        }
        // The press is forwarded only while the activity is alive; a ClassCastException from
        // PromotionManager is printed and the press is dropped.
        if (!this.isFinishing && !this.isDestroyed) {
            try {
                PromotionManager.onBackPressed(this)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cl_permission_root -> showPermissionDialog()
            R.id.menuBtn -> {
                // With no equalizer page, blocked is false and the drawer opens; with the page
                // present, it opens only while that page's popup is hidden.
                val blocked =
                    pagerAdapter?.equalizerFragment?.let { !it.isPopupHidden() } ?: false
                if (!blocked) {
                    openDrawer()
                }
            }

            R.id.trackLayout -> {
                controller?.openNowPlaying()
            }

            R.id.tv_open -> {
                controller?.openPlayer()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Page 2 holds the volume fragment. The event still
        // goes to super, so the system volume changes as well.
        if (binding.viewPager.currentItem == 2 && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            pagerAdapter?.volumeFragment?.refreshBoostState()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the visualizer while the activity is in the background; onResume restarts it when
     * music is active.
     */
    override fun onPause() {
        super.onPause()
        updateVisualizerState(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EffectPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * super.onResume is wrapped so an IllegalArgumentException there is printed instead of ending
     * the activity.
     */
    override fun onResume() {
        try {
            super.onResume()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // The audio state is read on Dispatchers.Default and applied to the visualizer on the main
        // thread; a queued promotion dialog is shown only while the activity is alive.
        CoroutineScope(Dispatchers.Main).launch {
            var isMusicActive = false
            withContext(Dispatchers.Default) {
                isMusicActive = audioManager != null && audioManager!!.isMusicActive
            }
            refreshPlayer()
            updateVisualizerState(isMusicActive)
            if (PromotionManager.hasPendingDialog() && !this@MainActivity.isDestroyed && !this@MainActivity.isFinishing) {
                PromotionManager.showPendingDialog(this@MainActivity)
            }
        }
    }

    /**
     * windowFocused becomes true on the first focus change, with either value of hasFocus, and
     * stays true; this opens the focus gate of refreshMusicInfo.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        windowFocused = true
        refreshMusicInfo()
    }

    override fun setVolumeBoostEnabled(enabled: Boolean) {
        try {
            if (eqService != null) {
                eqService!!.setVolumeBoostEnabled(enabled)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * serviceReceiver calls this 1000 ms after preset and strength broadcasts.
     */
    override fun updateNotification() {
        try {
            if (eqService != null) {
                eqService!!.updateNotification()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Any dialog still showing is dismissed before a new one is built. The positive button asks
     * for RECORD_AUDIO through the system prompt while PermissionPrefs says it can be asked again,
     * and otherwise opens this app's details screen; both launchers call updatePermissionView on
     * return. Being not cancelable, the dialog closes only through its buttons.
     */
    fun showPermissionDialog() {
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog?.dismiss()
        }
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.promotion_tips))
        builder.setMessage(getString(R.string.permission_tip))
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            if (PermissionPrefs.canAskAgain(this@MainActivity)) {
                permissionLauncher?.launch("android.permission.RECORD_AUDIO")
            } else {
                settingsLauncher?.launch(createSettingsIntent())
            }
        }
        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        builder.setCancelable(false)
        permissionDialog = builder.create()
        if (!this.isFinishing && !this.isDestroyed) {
            permissionDialog?.show()
        }
        // The buttons are colored after show() because an AlertDialog creates them when shown; if
        // show() was skipped, getButton returns null and the safe calls skip the coloring.
        val theme = ThemeManager.getCurrentTheme()
        permissionDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(this, theme.accentColor)
        )
        permissionDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(this, android.R.color.black))
    }

    fun updateMenuAndServiceTheme() {
        menuFragment?.applyThemeColors()
        try {
            if (eqService != null) {
                eqService!!.updateTheme()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Refreshes the three pages from the service's enabled states, then the menu and the service,
     * and last the activity's own views; onActivityResult calls it after a theme is picked.
     */
    fun applySelectedTheme() {
        pagerAdapter?.equalizerFragment?.apply { reloadEqualizer(); updateEnabledState(isEqualizerEnabled()) }
        pagerAdapter?.volumeFragment?.refreshTheme()
        pagerAdapter?.bassFragment?.updateSwitchState(
            isBassEnabled(),
            isVirtualizerEnabled())
        updateMenuAndServiceTheme()
        applyTheme()
    }

    /**
     * The button shows the pause icon while playing and the play icon otherwise; the effect
     * animation and the visualizer follow the same flag.
     */
    fun updatePlayIcon(playing: Boolean) {
        if (playing) {
            secondaryBinding.playButton.setImageResource(ThemeManager.getCurrentTheme().pauseIcon)
            setVisualizerVisible(true)
        } else {
            secondaryBinding.playButton.setImageResource(ThemeManager.getCurrentTheme().playIcon)
            setVisualizerVisible(false)
        }
        updateVisualizerState(playing)
    }

    fun updateVisualizerState(playing: Boolean) {
        LogUtils.d("doWithVisualizer_isMusicActive=$playing")
        binding.visualizerView.setState(0, playing)
    }

    /**
     * Builds an intent for the system's details screen of this app, where the user can grant the
     * permission by hand; the data URI has the form package:<packageName>.
     */
    fun createSettingsIntent(): Intent {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", packageName, null)
        return intent
    }

    /**
     * Returns true once the gifts are stored and refreshed, or false if a NullPointerException
     * occurs; the menu is refreshed only when PromotionConfig has gifts enabled.
     */
    override fun onGiftsLoaded(files: ArrayList<GiftItem>): Boolean {
        return try {
            PromotionManager.setGifts(files)
            PromotionManager.refreshGifts(this@MainActivity)
            if (PromotionConfig.isGiftEnabled(this)) {
                menuFragment?.updatePromotion()
                refreshPlayer()
            }
            true
        } catch (e: NullPointerException) {
            e.printStackTrace()
            false
        }
    }

    fun refreshPlayer() {}
    /**
     * Both helpers drive the same effectView through EffectAnimator: setup at startup and after
     * request code 57, setPlaying on each play-state change.
     */
    fun setEqualizerVisible(visible: Boolean) {
        EffectAnimator.setup(this, binding.effectView, visible)
    }

    fun setVisualizerVisible(visible: Boolean) {
        EffectAnimator.setPlaying(this, binding.effectView, visible)
    }

    /**
     * Takes effect on the next vibrate() call; initData also sets this field from the
     * "is_vibration" preference.
     */
    override fun setVibrationEnabled(enabled: Boolean) {
        vibrateEnabled = enabled
    }

    /**
     * The answer decides whether the permission overlay shows.
     */
    fun hasRecordPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
    }

    override fun refreshEqualizer() {
        pagerAdapter?.equalizerFragment?.reloadEqualizer()
    }

    /**
     * Each call queues another run of dimIconsRunnable 2500 ms later; earlier posts are not
     * removed, so rapid clicks give several runs, each reading the lock flags at its own time.
     */
    fun scheduleIconDimDelayed() {
        synchronized(this) {
            handler.postDelayed(dimIconsRunnable, 2500L)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
    /**
     * Pattern {0, 30} with repeat index -1 means no delay, one 30 ms pulse and no repeat; nothing
     * happens when the setting is off or no vibrator was obtained.
     */
    override fun vibrate() {
        if (vibrateEnabled && vibrator != null) {
            vibrator!!.vibrate(longArrayOf(0, 30), -1)
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    /**
     * Each opening refreshes the promotion entries in the menu.
     */
    override fun onDrawerOpened(drawerView: View) {
        drawerOpen = true
        menuFragment?.updatePromotion()
    }

    override fun onDrawerClosed(drawerView: View) {
        drawerOpen = false
    }

    /**
     * drawerOpen is set by openDrawer and onDrawerOpened and cleared by onDrawerClosed and the
     * back handler; isBusy reports the same value.
     */
    val isDrawerOpen: Boolean
        get() = drawerOpen
    fun isBusy() = isDrawerOpen

    /**
     * On connect the binder is wrapped as IEQService, music info is marked pending and the refresh
     * is tried, which finishes at once if a focus change has already happened. On disconnect the
     * reference is dropped, so the forwarding calls do nothing until a reconnect.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            eqService = IEQService.Stub.asInterface(service)
            musicInfoPending = true
            refreshMusicInfo()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            eqService = null
        }
    }
    /**
     * The mode-0 listener shared by all three buttons.
     */
    private val openPlayerClickListener = View.OnClickListener {
        controller?.openPlayer()
    }
    /**
     * Clears only prevLocked, then sends play/pause through MediaKeySender whatever the lock
     * state.
     */
    private val playPauseClickListener = View.OnClickListener {
        prevLocked = false
        scheduleIconDimDelayed()
        MediaKeySender.playPause(this@MainActivity)
    }
    /**
     * Clears playLocked only when no music is active; the next-track key is sent either way.
     */
    private val nextClickListener = View.OnClickListener {
        if (!(audioManager != null && audioManager!!.isMusicActive)) {
            playLocked = false
            scheduleIconDimDelayed()
        }
        MediaKeySender.next(this@MainActivity)
    }
    /**
     * Clears nextLocked only when no music is active; the previous-track key is sent either way.
     */
    private val previousClickListener = View.OnClickListener {
        if (!(audioManager != null && audioManager!!.isMusicActive)) {
            nextLocked = false
            scheduleIconDimDelayed()
        }
        MediaKeySender.previous(this@MainActivity)
    }
    /**
     * Handles the twelve actions registered in registerServiceReceiver; the first matching branch
     * runs and returns, so each broadcast updates one part of the screen. Missing extras read as 0
     * or false.
     */
    private val serviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The exit action finishes the activity at once.
            if (BroadcastActions.getInstance(context).exitAction == action) {
                finish()
                return
            }
            // When the equalizer page exists, its presets are reloaded and its dialogs closed; the
            // service notification is refreshed 1000 ms later in either case.
            if (BroadcastActions.getInstance(this@MainActivity).presetChangedAction == action) {
                pagerAdapter?.equalizerFragment?.apply { EqualizerThemeManager.initPresets(context); dismissDialogs() }
                Handler(Looper.getMainLooper()).postDelayed({ updateNotification() }, 1000L)
                return
            }
            if (BroadcastActions.getInstance(this@MainActivity).bassBoostChangedAction == action) {
                // Without extras nothing changes and no notification refresh is queued.
                val extras = intent.extras
                if (extras != null) {
                    val bass = extras.getInt("bundle_bass_boost", 0)
                    pagerAdapter?.bassFragment?.setBassStrength(bass)
                    Handler(Looper.getMainLooper()).postDelayed({ updateNotification() }, 1000L)
                }
                return
            }
            if (BroadcastActions.getInstance(this@MainActivity).virtualizerChangedAction == action) {
                val extras = intent.extras
                if (extras != null) {
                    val virtualizer = extras.getInt("bundle_virtualizer", 0)
                    pagerAdapter?.bassFragment?.setVirtualizerStrength(virtualizer)
                    Handler(Looper.getMainLooper()).postDelayed({ updateNotification() }, 1000L)
                }
                return
            }
            // The widget preset update reloads the equalizer page like a preset change but queues
            // no notification refresh.
            if ("music.bassbooster.equalizernotify_widget_preset_update_ui" == action) {
                pagerAdapter?.equalizerFragment?.apply { EqualizerThemeManager.initPresets(context); dismissDialogs() }
                return
            }
            if (BroadcastActions.getInstance(context).volumeRefreshAction == action) {
                pagerAdapter?.volumeFragment?.syncVolumeFromSystem()
                return
            }
            if (BroadcastActions.getInstance(context).settingsChangedAction == action) {
                menuFragment?.refreshVibrationSwitch()
                pagerAdapter?.equalizerFragment?.reloadEqualizer()
                return
            }
            if (BroadcastActions.getInstance(context).volumeLevelAction == action) {
                // The extra key comes from EQService, so sender and receiver use the same name.
                val volume = intent.getIntExtra(EQService.getVolumeExtraKey(), 0)
                pagerAdapter?.volumeFragment?.onVolumeChanged(volume)
                return
            }
            // Percent, volume and boost arrive together and reach the volume page in one call.
            if (BroadcastActions.getInstance(context).volumeValueAction == action) {
                val pct = intent.getIntExtra("volume_value_percent_key", 0)
                val volume = intent.getIntExtra("volume_value_volume_key", 0)
                val boost = intent.getIntExtra("volume_value_boost_key", 0)
                pagerAdapter?.volumeFragment?.updateVolumeState(pct, volume, boost)
                return
            }
            if (BroadcastActions.getInstance(context).equalizerEnableAction == action) {
                val enabled = intent.getBooleanExtra("bundle_is_equalizer_enable", false)
                pagerAdapter?.equalizerFragment?.updateEnabledState(enabled)
                return
            }
            if (BroadcastActions.getInstance(context).bassEnableAction == action) {
                val enabled = intent.getBooleanExtra("bundle_is_bass_enable", false)
                pagerAdapter?.bassFragment?.setBassEnabled(enabled)
                return
            }
            if (BroadcastActions.getInstance(context).virtualizerEnableAction == action) {
                val enabled = intent.getBooleanExtra("bundle_is_virtualizer_enable", false)
                pagerAdapter?.bassFragment?.setVirtualizerEnabled(enabled)
            }
        }
    }

    /**
     * Static handle to the activity, set in onCreate after the content view and cleared in
     * onDestroy.
     */
    companion object {
        @JvmField
        var instance: MainActivity? = null
    }
}
