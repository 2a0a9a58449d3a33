/*
 * Hosts one child fragment at a time in its container, swapping it through child fragment manager
 * transactions that each add a back stack entry. A fragment left in pendingFragment is shown
 * during onCreateView, then cleared. Exceptions from child manager calls are passed to
 * CrashReporter instead of propagating.
 */
package host

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import atradio.app.R
import app.actions2.CrashReporter

class HostFragment() : Fragment() {
    companion object {
        const val INITIAL: Int = 0x0
    }

    // Shown as soon as the view is created
    var pendingFragment: Fragment? = null

    /**
     * The type argument is ignored, so this behaves like the no-argument constructor.
     */
    constructor(type: Int) : this()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret = inflater.inflate(R.layout.host_fragment, container, false)
        pendingFragment?.let {
            showFragment(it, false)
            pendingFragment = null
        }
        return ret
    }

    fun clearChildFragments() {
        try {
            val fm = childFragmentManager
            if (fm.backStackEntryCount > 0) {
                try {
                    // Pops only the top entry, so if several are stacked the earlier ones stay.
                    fm.popBackStack()
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }

    }

    /**
     * Returns 0 when reading the back stack count throws.
     */
    val fragmentCount: Int get() {
        var ret = 0
        try {
            ret = childFragmentManager.backStackEntryCount
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return ret
    }

    fun showFragment(fragment: Fragment?, keepChildFragments: Boolean) {
        try {
            if (!keepChildFragments) {
                // Without keepChildFragments, the previous entry is popped before the new fragment
                // replaces the container content.
                clearChildFragments()
            }
            if (fragment != null) {
                val fm = childFragmentManager
                val fragmentTransaction = fm.beginTransaction()
                // Each shown fragment adds one entry, which clearChildFragments later pops.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.replace(R.id.hosted_fragment_container, fragment)
                // Allowing state loss lets this commit after state is saved, but such a change may
                // be missing after a restore.
                fragmentTransaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }
}
