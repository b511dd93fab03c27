/*
 * Builds a small themed dialog in code with a title, an on/off switch and an OK text. Showing it
 * lights the given lights and the preview and shows the mask. Flipping the switch stores the
 * choice and runs the lighting again. On dismiss the preview stops and hides, and the other lights
 * run only while music plays and the stored choice allows it.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.fenvaro.marquee.MarqueeMaskView
import com.fenvaro.marquee.MarqueeSweepGradientView
import com.fenvaro.marquee.ui.MarqueeSettings2Activity
import music.bassbooster.equalizer.R

/**
 * EQActivity's edge-light dialog: a switch turns the edge light on or off, shown at once on the
 * screen's lights; on closing, the lights follow the music again.
 */
class MarqueeDialog(
    private val activity: Activity,
    private val width: Int,
    private val fullscreen: Boolean,
    private val lights: Array<MarqueeSweepGradientView?>,
    private val mask: MarqueeMaskView?,
    private val preview: MarqueeSweepGradientView?
) : Dialog(activity) {
    private val toggle = SwitchCompat(activity)

    init {
        // Without a ThemedActivity the dialog uses dark gray, white text and a fixed blue accent.
        val theme = (activity as? ThemedActivity)?.themeConfig
        val pad = DisplayUtils.dpToPx(activity, 16)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(theme?.backgroundColor ?: Color.DKGRAY)
        }
        val textColor = theme?.textColor ?: Color.WHITE
        root.addView(TextView(activity).apply {
            setText(R.string.marquee_title)
            textSize = 20f
            setTextColor(textColor)
        })
        toggle.setText(R.string.marquee_switch)
        toggle.setTextColor(textColor)
        toggle.setPadding(0, pad, 0, pad)
        // The switch takes the stored choice before its listener exists, so this first setting
        // neither writes the choice back nor lights anything.
        onResume()
        toggle.setOnCheckedChangeListener { _, on ->
            MarqueeHelper.setUserEnabled(activity, on)
            // showLights passes on as true, so whether the lights run depends only on
            // MarqueeSettings2Activity.isMarqueeEnabled.
            showLights()
        }
        root.addView(toggle)
        root.addView(TextView(activity).apply {
            setText(android.R.string.ok)
            setTextColor(theme?.accentColor ?: Color.parseColor("#00B8FE"))
            setPadding(pad, pad / 2, 0, 0)
            gravity = android.view.Gravity.END
            setOnClickListener { dismiss() }
        })
        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A width of zero or less means wrap content; the height fills the screen when this dialog
        // or MarqueeInitializer asked for fullscreen.
        window?.setLayout(if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (fullscreen || MarqueeInitializer.fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
        setOnDismissListener {
            preview?.stop()
            preview?.visibility = View.INVISIBLE
            val audio = activity.getSystemService(Activity.AUDIO_SERVICE) as AudioManager
            // Passing whether music is active as the on flag hands the lights back to playback,
            // still gated by the stored choice.
            MarqueeHelper.setMarqueeEnabled(activity, lights, audio.isMusicActive, false)
        }
    }

    override fun show() {
        super.show()
        showLights()
    }

    private fun showLights() {
        // The preview is appended to the lights so it starts and stops with them.
        MarqueeHelper.setMarqueeEnabled(activity, lights + preview, true, true)
        mask?.visibility = View.VISIBLE
    }

    /** Shows the stored choice again (it may have changed in the marquee settings screen). */
    fun onResume() {
        toggle.isChecked = MarqueeSettings2Activity.isMarqueeEnabled(activity)
    }

    /**
     * Any returning request, whatever its code, re-reads the stored choice.
     */
    fun onActivityResult(requestCode: Int) = onResume()
}
