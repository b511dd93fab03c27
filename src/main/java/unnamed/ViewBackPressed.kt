package unnamed

import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner
import music.bassbooster.equalizer.R

/**
 * Stores the given [OnBackPressedDispatcherOwner] as a tag on this view.
 *
 * @param onBackPressedDispatcherOwner The [OnBackPressedDispatcherOwner] to associate with this view hierarchy.
 */
fun View.setOnBackPressedDispatcherOwner(onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
    // Replaces any owner already stored under this tag id on the view.
    setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner)
}
