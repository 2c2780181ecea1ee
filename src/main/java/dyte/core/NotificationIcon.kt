package dyte.core

/**
 * Small icon of the screen-share notification; a host app may set its own drawable.
 */
object NotificationIcon {
    var resource: Int = R.drawable.ic_notification
}
