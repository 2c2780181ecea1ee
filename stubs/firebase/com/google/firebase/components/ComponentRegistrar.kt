// Stand-in of Firebase components' ComponentRegistrar (Google Maven only).
package com.google.firebase.components

interface ComponentRegistrar {
    fun getComponents(): List<Component<*>>
}
