package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity

/** Rows of [EqualizerThemeManager.presets] (icon and name, the selected one highlighted) for the preset popup. */
class PresetAdapter(private val activity: MainActivity?) : RecyclerView.Adapter<PresetAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.preset_item_icon)
        val name: TextView = view.findViewById(R.id.preset_item_name)
    }

    private var clickListener: OnItemClickListener? = null
    private var longClickListener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: ((Int) -> Unit)?) {
        longClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.preset_list_item, parent, false))

    override fun getItemCount() = EqualizerThemeManager.presets.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val preset = EqualizerThemeManager.presets[position]
        val selected = position == EqualizerThemeManager.presetIndex
        holder.name.text = preset.name
        holder.name.setTextColor(if (selected) Color.rgb(0x21, 0x96, 0xF3) else Color.WHITE)
        holder.icon.setImageResource(EqualizerThemeManager.getIcon(activity, preset.icon))
        holder.itemView.setOnClickListener { clickListener?.onItemClick(holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            longClickListener?.invoke(holder.bindingAdapterPosition)
            longClickListener != null
        }
    }
}
