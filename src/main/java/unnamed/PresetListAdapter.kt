package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import music.bassbooster.equalizer.R

/** Rows of the preset popups (EqualizerActivity, EQActivity): one preset name per row. */
class PresetListAdapter(private val context: Context, private val presets: List<EqPreset>) : BaseAdapter() {
    override fun getCount(): Int = presets.size

    override fun getItem(position: Int): Any = presets[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = (convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.equalizer_reverb_type_popup_item, parent, false)) as TextView
        row.text = presets[position].name
        return row
    }
}
