package app.vision

/**
 * Three per-channel values, x for red, y for green and z for blue.
 */
data class Vector3(val x: Float, val y: Float, val z: Float)
