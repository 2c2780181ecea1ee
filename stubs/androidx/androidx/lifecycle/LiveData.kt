// Stand-in of androidx.lifecycle's LiveData (served only as an AAR, whose own dependencies Maven puts on no class path): observers are told of each value
// on the main thread; owners count as always active.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

abstract class LiveData<T> {
    private val observers = mutableListOf<Observer<in T>>()
    private var isSet = false

    @Suppress("UNCHECKED_CAST")
    open var value: T? = null
        protected set(value) {
            field = value
            isSet = true
            observers.toList().forEach { it.onChanged(value as T) }
        }

    @Suppress("UNCHECKED_CAST")
    open fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        observers.add(observer)
        if (isSet) observer.onChanged(value as T)
    }

    protected open fun postValue(value: T) {
        Handler(Looper.getMainLooper()).post { this.value = value }
    }
}

open class MutableLiveData<T> : LiveData<T>() {
    override var value: T?
        get() = super.value
        public set(value) {
            super.value = value
        }

    public override fun postValue(value: T) = super.postValue(value)
}
