// Stand-in of androidx.fragment's viewModels delegate (served only as an AAR, whose own dependencies Maven puts on no class path): one view model per
// fragment, made by the given factory on first read.
package androidx.fragment.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> Fragment.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = lazy {
    val factory = factoryProducer?.invoke() ?: throw IllegalStateException("No view model factory for ${VM::class.java}")
    factory.create(VM::class.java)
}
