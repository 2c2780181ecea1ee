// Stand-in of Firebase components' ComponentFactory (Google Maven only).
package com.google.firebase.components

fun interface ComponentFactory<T> {
    fun create(container: ComponentContainer): T
}
