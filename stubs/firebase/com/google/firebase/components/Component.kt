// Stand-in of Firebase components' Component (Google Maven only): a named factory.
package com.google.firebase.components

class Component<T>(private val name: String?, private val factory: ComponentFactory<T>) {
    fun getName(): String? = name

    fun getFactory(): ComponentFactory<T> = factory

    @Suppress("UNCHECKED_CAST")
    fun withFactory(factory: ComponentFactory<*>): Component<T> = Component(name, factory as ComponentFactory<T>)
}
