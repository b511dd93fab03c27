/*
 * Shows the four BOOST_LEVELS as text cells and highlights the cell at selectedPosition with the
 * current theme's colours and background. A tap only reports the position and percent to the
 * listener. The host decides whether to call selectPosition, which rebinds every cell.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import music.bassbooster.equalizer.R

/** Grid of volume levels (percent of the 0..200 % volume slider); the selected one is highlighted. */
class BoostLevelAdapter(context: Context?) : RecyclerView.Adapter<BoostLevelAdapter.Holder>() {
    interface VolumeChangeListener {
        fun onBoostSelected(position: Int, percent: Int)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * -1 means no cell is highlighted; any value outside 0..3 also matches none.
     */
    var selectedPosition = -1
        private set
    private var listener: VolumeChangeListener? = null

    fun setVolumeChangeListener(l: VolumeChangeListener?) { listener = l }

    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun clearSelection() = selectPosition(-1)

    override fun getItemCount() = BOOST_LEVELS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_boost_level, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val on = position == selectedPosition
        val ctx = holder.text.context
        holder.text.text = ctx.getString(R.string.equalizer2_format_big_notification_subtitle, BOOST_LEVELS[position])
        val theme = EqualizerThemeManager.currentTheme
        holder.text.setTextColor(ContextCompat.getColor(ctx, if (on) theme.volumeOnColor else theme.volumeOffColor))
        holder.text.setBackgroundResource(if (on) R.drawable.btn_volume_bg_on else R.drawable.btn_volume_bg)
        holder.text.setOnClickListener {
            // The position is read at click time, since the holder may since be bound to another
            // row; NO_POSITION, during removal or layout, is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onBoostSelected(pos, BOOST_LEVELS[pos])
        }
    }

    companion object {
        @JvmField
        val BOOST_LEVELS = intArrayOf(50, 100, 150, 200)
    }
}
