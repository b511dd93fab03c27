/*
 * Delays a page's view setup until onStart and refreshes its switches on each resume, leaving both
 * to subclasses through empty hooks.
 */
package unnamed

import android.view.View
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Page base: [onInitView] runs once per view after the subclass's onViewCreated, [onFragmentResume] on each resume. */
open class BaseFragment : Fragment() {
    private var viewInitialized = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is reset so that a view recreated after a return from the back stack is set up
        // again.
        viewInitialized = false
    }

    override fun onStart() {
        super.onStart()
        // With no view, nothing runs and the flag stays unset.
        if (!viewInitialized && view != null) {
            viewInitialized = true
            onInitView()
        }
    }

    override fun onResume() {
        super.onResume()
        onFragmentResume()
    }

    open fun onInitView() {}

    open fun onFragmentResume() {
        refreshSwitches()
    }

    open fun refreshSwitches() {}
}
