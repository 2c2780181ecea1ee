// Stand-in of androidx.fragment's Fragment (served only as an AAR, whose own dependencies Maven puts on no class path): the members this project calls.
// FragmentTransaction.commit creates the view and places it in the container.
package androidx.fragment.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

open class Fragment : LifecycleOwner {
    var arguments: Bundle? = null
    internal var hostActivity: FragmentActivity? = null
    val viewLifecycleOwner: LifecycleOwner get() = this

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    fun requireActivity(): FragmentActivity = hostActivity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun requireContext(): Context = requireActivity()

    fun getString(resId: Int): String = requireContext().getString(resId)
}
