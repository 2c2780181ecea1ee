// Stand-in of androidx.lifecycle's ViewModel and ViewModelProvider.Factory (served only as an AAR, whose own dependencies Maven puts on no class path).
package androidx.lifecycle

abstract class ViewModel {
    protected open fun onCleared() {}
}

class ViewModelProvider {
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T
    }
}
