/*
 * Whether video is fitted inside its view or fills and crops it.
 */
package app.media

enum class VideoScaleType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL
}
