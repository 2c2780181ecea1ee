// Stand-in of Firebase components' ComponentRegistrarProcessor (Google Maven only).
package com.google.firebase.components

interface ComponentRegistrarProcessor {
    fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>>
}
