// Stand-in of androidx.fragment's FragmentActivity, FragmentManager and FragmentTransaction
// (served only as an AAR, whose own dependencies Maven puts on no class path): the members this project calls.
package androidx.fragment.app

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

open class FragmentActivity : Activity() {
    val supportFragmentManager: FragmentManager by lazy { FragmentManager(this) }
}

class FragmentManager internal constructor(private val activity: FragmentActivity) {
    internal val backStack = mutableListOf<Fragment>()

    fun beginTransaction(): FragmentTransaction = FragmentTransaction(activity, this)
}

class FragmentTransaction internal constructor(private val activity: FragmentActivity, private val manager: FragmentManager) {
    private val added = mutableListOf<Pair<Int, Fragment>>()
    private var toBackStack = false

    fun addToBackStack(name: String?): FragmentTransaction = apply { toBackStack = true }

    fun add(containerViewId: Int, fragment: Fragment, tag: String?): FragmentTransaction = apply { added.add(containerViewId to fragment) }

    /**
     * Unlike androidx, which only schedules the commit, this one runs at once and always returns
     * 0, where androidx returns the back stack entry id or a negative number.
     */
    fun commit(): Int {
        for ((containerId, fragment) in added) {
            fragment.hostActivity = activity
            val container = activity.findViewById<ViewGroup>(containerId)
            val view = fragment.onCreateView(LayoutInflater.from(activity), container, null) ?: continue
            container?.addView(view)
            fragment.onViewCreated(view, null)
            if (toBackStack) manager.backStack.add(fragment)
        }
        return 0
    }
}
