// Stand-in of androidx.lifecycle's ViewModel and ViewModelProvider.Factory (Google Maven only).
package androidx.lifecycle

abstract class ViewModel

class ViewModelProvider {
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T
    }
}
