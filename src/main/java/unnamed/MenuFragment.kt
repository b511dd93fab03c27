/*
 * Drives a menu screen whose rows open the purchase, feature, page, gift and marquee-settings
 * screens, toggle vibration and an option setting, and close the host activity. The host context
 * is captured as MenuCallback in onAttach. onCreateView inflates the binding and looks up the
 * promotion views, onViewCreated wires most rows and applies the current EqualizerThemeManager
 * theme, and onActivityCreated wires the remaining rows. onResume sets isResumed and posts a
 * promotion refresh to a main-looper handler, while onPause clears the flag so a refresh still
 * queued then does nothing. Vibration state lives in the "setting_preference" preferences under
 * "is_vibration", which reads as true when never written.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import music.bassbooster.equalizer.R
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import net.fenvaro.eq.bassbooster.activity.MarqueeSettings2ActivityImp

/**
 * A simple [Fragment] subclass.
 * Use the [MenuFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MenuFragment : Fragment() {
    /**
     * Assigned in onCreateView; any method touching binding before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MenuBinding
    /**
     * Assigned only in onAttach when the context implements MenuCallback; otherwise any click that
     * reaches it throws UninitializedPropertyAccessException.
     */
    private lateinit var menuCallBack: MenuCallback

    /**
     * Looked up by id in bindViews and left null when an id is absent, so most uses go through
     * safe calls; a click on promotionPlayLayout is forwarded to promotionIcon.
     */
    private var promotionIcon: View? = null
    private var promotionPlayLayout: View? = null
    private var promotionPlayIcon: ImageView? = null
    private var promotionAppInfo: TextView? = null
    private var adsImage: ImageView? = null
    /**
     * True only between onResume and onPause; refreshPromotion reads it to skip work when the
     * fragment is not resumed.
     */
    private var isResumed = false
    /**
     * Bound to the main looper, so refreshRunnable runs on the main thread after the current
     * message finishes.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * May run after onPause has cleared isResumed, so it checks the flag instead of refreshing
     * unconditionally.
     */
    private val refreshRunnable = Runnable {
        refreshPromotion()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        // Skipped when the fragment has no activity.
        activity?.let { PromotionHelper.onActivityResume(it) }
        // Set before posting, so the queued refresh sees true unless onPause runs first.
        isResumed = true
        handler.post(refreshRunnable)
        // onResumeHook has an empty body here, so this call does nothing.
        onResumeHook()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: applyThemeColors runs after setupViews and overwrites some of its
        // settings, such as the promotion text colour and the row backgrounds.
        setupViews()
        applyThemeColors()
    }

    /**
     * Reloads optionSwitch and vibrationSwitch from the stored settings.
     */
    fun refreshVibrationSwitch() {
        // With no context nothing is reloaded. A missing "is_vibration" key shows the switch as
        // on.
        context?.let { ctx ->
            binding.optionSwitch.setIsShow(SettingsUtils.isOptionEnabled(ctx))
            binding.vibrationSwitch.setIsShow(ctx.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean("is_vibration", true))
        }
    }

    private fun setupViews() {
        refreshVibrationSwitch()
        context?.let { context ->
            binding.optionSwitch.setIsShow(SettingsUtils.isOptionEnabled(context))
        }
        // Removes any touch listener on the switches; here their shown state changes only through
        // setIsShow calls made by the row click handlers.
        binding.optionSwitch.setOnTouchListener(null)
        binding.vibrationSwitch.setOnTouchListener(null)
        // Hides the option row when the device is below VersionConfig's minSdk, for example SDK 23
        // against a minSdk of 26.
        if (Build.VERSION.SDK_INT < VersionConfig.getInstance().minSdk()) {
            binding.optionItem.visibility = View.GONE
        }
        applyStatusBarPadding()

        // The gift click listener is set only when a context exists at setup, and it keeps that
        // context for later clicks.
        context?.let { context ->
            binding.giftItem.setOnClickListener {
                openGiftActivity(context)
            }
        }
        promotionIcon?.visibility = View.VISIBLE
        // 30 dp converted to pixels by truncation: at density 2.0 the icon becomes 60 by 60 px,
        // and at 1.5 it becomes 45 px.
        promotionPlayIcon?.layoutParams?.width = (30 * resources.displayMetrics.density).toInt()
        promotionPlayIcon?.layoutParams?.height = (30 * resources.displayMetrics.density).toInt()
        (promotionAppInfo?.layoutParams as ConstraintLayout.LayoutParams).setMargins((15 * resources.displayMetrics.density).toInt(), 0, 0, 0)
        promotionAppInfo?.textSize = 16f
        promotionAppInfo?.setTextColor(Color.WHITE)
        binding.vibrationItem.setOnClickListener {
            onVibrationToggle()
        }

        // onFastClick is empty, so clicks that ClickHandler classes as fast do nothing; only
        // onValidClick acts.
        binding.proVersionItem.setOnClickListener(object : ClickHandler() {
            override fun onValidClick() {
                activity?.let {
                    // The "pro_version" event is reported before the purchase screen opens, and
                    // only when an activity is attached.
                    PromotionHelper.reportEvent(it, "pro_version")
                    MenuActions.openPurchase(it)
                }
            }

            override fun onFastClick() {}
        })

        binding.optionItem.setOnClickListener {
            onSettingsClick()
        }
        applyButtonBackgrounds()
        // Runs after the row backgrounds are set, and only with an attached activity.
        activity?.let { MenuDecorator.attach(it, binding.menuContainer) }
    }

    /**
     * Gives eight rows the theme's item background; optionItem is not among them, and it gets its
     * background in applyThemeColors.
     */
    private fun applyButtonBackgrounds() {
        val theme = EqualizerThemeManager.currentTheme
        binding.proVersionItem.setBackgroundResource(theme.itemBackground())
        binding.vibrationItem.setBackgroundResource(theme.itemBackground())
        binding.closeItem.setBackgroundResource(theme.itemBackground())
        binding.featureItem.setBackgroundResource(theme.itemBackground())
        binding.pageItem.setBackgroundResource(theme.itemBackground())
        binding.extraItem.setBackgroundResource(theme.itemBackground())
        binding.marqueeItem.setBackgroundResource(theme.itemBackground())
        binding.giftItem.setBackgroundResource(theme.itemBackground())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The extra row is hidden, but its click listener is still set below.
        binding.extraItem.visibility = View.GONE
        binding.closeItem.setOnClickListener {
            onCloseClick()
        }
        promotionPlayLayout?.setOnClickListener {
            onPromotionPlayClick()
        }
        binding.featureItem.setOnClickListener(object : ClickHandler() {
            override fun onFastClick() {}

            override fun onValidClick() {
                // context may be null here; it is passed on unchecked.
                MenuActions.openFeature(context)
            }
        })
        binding.pageItem.setOnClickListener(object : ClickHandler() {
            override fun onFastClick() {}

            override fun onValidClick() {
                MenuActions.openPage(context)
            }
        })
        binding.extraItem.setOnClickListener(object : ClickHandler() {
            override fun onValidClick() {
                activity?.let { PromotionHelper.openExtra(it) }
            }

            override fun onFastClick() {}
        })
        binding.marqueeItem.setOnClickListener(object : ClickHandler() {
            override fun onValidClick() {
                // The marquee config is built before the settings screen starts. Because
                // Activity.startActivityForResult is used, the result for request code 57 goes to
                // the host activity's onActivityResult, not to this fragment.
                applyMarqueeSettings()
                activity?.let { activity ->
                    activity.startActivityForResult(
                        IntentFactory.create(
                            activity,
                            MarqueeSettings2ActivityImp::class.java
                        ), 57
                    )
                }
            }

            override fun onFastClick() {}
        })
    }

    /**
     * Must run on the inflated root before any method reads the promotion fields.
     */
    private fun bindViews(view: View) {
        this.promotionIcon = view.findViewById(R.id.promotion_icon)
        this.promotionPlayLayout = view.findViewById(R.id.promotion_play_icon_layout)
        this.promotionPlayIcon = view.findViewById(R.id.promotion_play_icon_layout_icon)
        this.promotionAppInfo = view.findViewById(R.id.promotion_play_icon_layout_app_info)
        this.adsImage = view.findViewById(R.id.iv_ads)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Unlike refreshPromotion, this does not check isResumed and does nothing without an activity.
     */
    fun updatePromotion() {
        activity?.let { activity ->
            PromotionHelper.showPromotion(activity, promotionPlayLayout, promotionPlayIcon, promotionAppInfo)
        }
    }

    private fun refreshPromotion() {
        if (isResumed) {
            // Unlike updatePromotion, activity is passed even when it is null.
            PromotionHelper.showPromotion(activity, promotionPlayLayout, promotionPlayIcon, promotionAppInfo)
        }
    }

    fun applyStatusBarPadding() {
        context?.let { context ->
            StatusBarHelper.fitStatusBar(context, binding.statusBarView)
        }
    }

    fun onResumeHook() {

    }

    /**
     * Forwards the play-layout click, so whatever click listener promotionIcon has runs instead.
     */
    private fun onPromotionPlayClick() {
        promotionIcon?.performClick()
    }

    private fun onSettingsClick() {
        // The callback fires first; the stored value is then set to the inverse of what
        // optionSwitch shows, and the switch is then reloaded from it.
        menuCallBack.onOptionClick()
        context?.let { context ->
            OptionSettings.setEnabled(context, !binding.optionSwitch.isShow())
            binding.optionSwitch.setIsShow(SettingsUtils.isOptionEnabled(context))
        }
    }

    /**
     * Uses the context captured in setupViews, not the fragment's current one.
     */
    private fun openGiftActivity(context: Context) {
        context.startActivity(
            IntentFactory.create(
                context,
                GiftWithGameActivity::class.java
            )
        )
    }

    private fun onVibrationToggle() {
        with(binding.vibrationSwitch) {
            // Flips the shown state, for example from on to off, and the callback then receives
            // the new value, false.
            setIsShow(!binding.vibrationSwitch.isShow())
            menuCallBack.onVibrationChanged(binding.vibrationSwitch.isShow())
            // The preference write is deferred into a coroutine on Dispatchers.Main in a scope
            // created for each toggle.
            createScope(Dispatchers.Main).launch {
                // Reads isShow when the coroutine runs, so repeated toggles store the latest
                // state. If context is null nothing is saved, although the switch and the callback
                // have already changed.
                context?.getSharedPreferences("setting_preference", Context.MODE_PRIVATE)?.edit()?.apply {
                    putBoolean("is_vibration", binding.vibrationSwitch.isShow())
                }?.apply()
            }

        }
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun onCloseClick() {
        activity?.let { activity ->
            ActivityHelper.close(activity)
        }
    }

    /**
     * Fills a MarqueeConfig.Builder from the current theme and calls build(); it is called just
     * before the marquee settings screen opens.
     */
    private fun applyMarqueeSettings() {
        MarqueeConfig.Builder().apply {
            // These two flags are fixed and do not depend on the theme.
            setOptionEnabled(true).setExtraEnabled(false)
            EqualizerThemeManager.currentTheme.let { theme ->
                val textColor = if (theme.isDark()) Color.WHITE else Color.BLACK

                // Colours are set only when context is non-null, while the switch images below are
                // always set. The accent hex keeps alpha, so 0xFF2196F3 gives "#FF2196F3".
                context?.let { ctx ->
                    setPrimaryColor(ContextCompat.getColor(ctx, theme.primaryColor()))
                        .setSeekBarOffColor(ContextCompat.getColor(ctx, R.color.color_marquee_seek_bar_off))
                        .setSeekBarBackgroundColor(ContextCompat.getColor(ctx, R.color.color_marquee_seek_bar_bg))
                        .setSeekBarDisabledColor(ContextCompat.getColor(ctx, R.color.color_marquee_seek_bar_off))
                        .setAccentColor(ContextCompat.getColor(ctx, theme.accentColor()))
                        .setProgressColor(ContextCompat.getColor(ctx, theme.accentColor()))
                        .setHighlightColor(ContextCompat.getColor(ctx, theme.accentColor()))
                        .setDarkMode(theme.isDark())
                        .setToolbarColor(ContextCompat.getColor(ctx, theme.primaryColor()))
                        .setTextColor(textColor)
                        .setIconColor(textColor)
                        .setWindowColor(ContextCompat.getColor(ctx, theme.primaryColor()))
                        .setAccentColorHex(String.format("#%08X", ContextCompat.getColor(ctx, theme.accentColor())))
                }

                // Both the off images and the check-off images use switchOffImage, and both on
                // images use switchOnImage.
                setOffImage(theme.switchOffImage())
                    .setCheckOffImage(theme.switchOffImage())
                    .setOnImage(theme.switchOnImage())
                    .setCheckOnImage(theme.switchOnImage())
            }
        }.build()
    }

    /**
     * Does nothing without a context. theme.menuIcons() is read at indices 0 to 2 and 4 to 9, so
     * it needs at least ten entries or the lookup throws.
     */
    fun applyThemeColors() {
        EqualizerThemeManager.currentTheme.let { theme ->
            context?.let { ctx ->
                binding.menuContainer.setBackgroundColor(ContextCompat.getColor(ctx, theme.primaryColor()))
                binding.headerLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[0]), null, null, null)
                binding.titleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[1]), null, null, null)
                binding.proVersionItem.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[2]), null, null, null)
                binding.closeItem.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[4]), null, null, null)
                binding.featureItem.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[5]), null, null, null)
                binding.infoLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[6]), null, null, null)
                binding.detailLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[7]), null, null, null)
                binding.extraItem.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[8]), null, null, null)
                binding.pageItem.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(ctx, theme.menuIcons()[9]), null, null, null)

                // Resolved once, then used for the labels, the promotion text (replacing the white
                // set in setupViews) and as a colour filter on adsImage.
                val textColor = ContextCompat.getColor(ctx, theme.menuTextColor())
                binding.headerLabel.setTextColor(textColor)
                binding.titleLabel.setTextColor(textColor)
                binding.proVersionItem.setTextColor(textColor)
                binding.closeItem.setTextColor(textColor)
                binding.featureItem.setTextColor(textColor)
                binding.pageItem.setTextColor(textColor)
                binding.infoLabel.setTextColor(textColor)
                binding.detailLabel.setTextColor(textColor)
                binding.extraItem.setTextColor(textColor)
                promotionAppInfo?.setTextColor(textColor)
                adsImage?.setColorFilter(textColor)

                // Unlike applyButtonBackgrounds, this list includes optionItem.
                binding.vibrationItem.setBackgroundResource(theme.itemBackground())
                binding.optionItem.setBackgroundResource(theme.itemBackground())
                binding.proVersionItem.setBackgroundResource(theme.itemBackground())
                binding.closeItem.setBackgroundResource(theme.itemBackground())
                binding.featureItem.setBackgroundResource(theme.itemBackground())
                binding.pageItem.setBackgroundResource(theme.itemBackground())
                binding.marqueeItem.setBackgroundResource(theme.itemBackground())
                binding.giftItem.setBackgroundResource(theme.itemBackground())
                binding.extraItem.setBackgroundResource(theme.itemBackground())

                // Both switches get the same theme on and off images.
                binding.vibrationSwitch.setOnBitmap(theme.switchOnImage())
                binding.vibrationSwitch.setOffBitmap(theme.switchOffImage())
                binding.optionSwitch.setOnBitmap(theme.switchOnImage())
                binding.optionSwitch.setOffBitmap(theme.switchOffImage())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement MenuCallback leaves menuCallBack unassigned.
        if (context is MenuCallback) {
            menuCallBack = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater rather than the inflater parameter.
        // attachToRoot is false because the framework adds the returned root to container.
        binding = MenuBinding.inflate(layoutInflater, container, false)
        // Must run before setupViews and onActivityCreated, which read the promotion views found here.
        bindViews(binding.root)
        return binding.root
    }

    companion object {
        /**
         * Takes no arguments and sets no arguments bundle.
         */
        fun newInstance() = MenuFragment()
    }
}
