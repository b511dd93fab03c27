/*
 * Supplies the rows of a home-screen widget's preset list through a factory. The factory copies
 * presets from the shared EqualizerThemeManager list, loading them from PresetRepository when that
 * list is empty. onCreate and onDataSetChanged refresh that copy and the selected index from saved
 * settings. getViewAt themes the selected row unless the highlight preference is off, and each
 * row's click sends the preset id, position and widget ids to EQService.
 */
package net.fenvaro.eq.bassbooster.service

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import music.bassbooster.equalizer.R
import unnamed.AppInitializer
import unnamed.ColorUtils
import unnamed.EqPreset
import unnamed.EqualizerThemeManager
import unnamed.IntentUtils
import unnamed.PreferenceStore
import unnamed.PresetRepository
import unnamed.PresetSource
import unnamed.SettingsUtils

class UpdateService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // Without a widgetIds extra the factory gets an array holding a single zero.
        return PresetListFactory(
            applicationContext,
            intent.getIntArrayExtra("widgetIds") ?: IntArray(1)
        )
    }

    inner class PresetListFactory(
        val context: Context,
        val widgetIds: IntArray
    ) : RemoteViewsFactory {
        var presets: MutableList<EqPreset> = ArrayList()

        var selectedIndex = 0

        init {
            // Prepares a Looper when the thread building the factory has none, so code that needs
            // one can run there.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
        }

        override fun getViewAt(position: Int): RemoteViews {
            val rv = RemoteViews(context.packageName, R.layout.widget_preset_item)
            rv.setTextViewText(R.id.titleTxt, presets[position].name)
            val theme = EqualizerThemeManager.currentTheme
            rv.setImageViewResource(
                R.id.img_widget_itemIcon,
                EqualizerThemeManager.getIcon(context, presets[position].id)
            )
            // The highlight needs both a matching index and the preference left on; a saved index
            // past the list, e.g. 5 with 3 presets, highlights no row.
            if (position == this.selectedIndex && !PreferenceStore.isPresetHighlightOff()
            ) {
                rv.setTextColor(
                    R.id.titleTxt,
                    ColorUtils.getColor(context, theme.selectedTextColor)
                )
                rv.setInt(
                    R.id.itemLayout, "setBackgroundResource",
                    theme.selectedBackground
                )
                rv.setInt(
                    R.id.img_widget_itemIcon, "setColorFilter", ColorUtils.getColor(
                        context, theme.selectedTextColor
                    )
                )
            } else {
                rv.setTextColor(
                    R.id.titleTxt,
                    ColorUtils.getColor(context, theme.normalTextColor)
                )
                rv.setInt(
                    R.id.itemLayout, "setBackgroundResource",
                    theme.normalBackground
                )
                rv.setInt(
                    R.id.img_widget_itemIcon, "setColorFilter", ColorUtils.getColor(
                        context, theme.normalTextColor
                    )
                )
            }

            val i = IntentUtils.createIntent(context, EQService::class.java)
            i.action = "music.bassbooster.equalizerwidget_pick_preset_action"
            i.putExtra("id", presets[position].id)
            i.putExtra("pos", position)
            i.putExtra("widgetIds", widgetIds)
            // These extras are merged into the list's click template, so EQService learns which
            // preset was tapped.
            rv.setOnClickFillInIntent(R.id.itemLayout, i)

            return rv
        }

        override fun onCreate() {
            AppInitializer.init()
            val mgr = EqualizerThemeManager
            // Only an empty shared list is reloaded; otherwise the existing entries are reused as
            // they are.
            if (mgr.presets.size <= 0) {
                val source: PresetSource = PresetRepository(context)
                mgr.presets.clear()
                mgr.presets.addAll(source.presets)
            }
            presets.clear()
            presets.addAll(mgr.presets)

            selectedIndex = SettingsUtils.loadPresetIndex(context)
        }

        /**
         * Repeats onCreate's load without AppInitializer.init, so a refresh picks up changed
         * presets and a changed saved index.
         */
        override fun onDataSetChanged() {
            val mgr = EqualizerThemeManager
            if (mgr.presets.size <= 0) {
                val source: PresetSource = PresetRepository(context)
                mgr.presets.clear()
                mgr.presets.addAll(source.presets)
            }
            presets.clear()
            presets.addAll(mgr.presets)

            selectedIndex = SettingsUtils.loadPresetIndex(context)
        }

        override fun onDestroy() {
            presets.clear()
        }

        override fun getCount(): Int {
            return presets.size
        }

        override fun getLoadingView(): RemoteViews? {
            // Null lets the host show its default loading view.
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * Row ids are simply positions; with one view type every row uses the same layout.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
