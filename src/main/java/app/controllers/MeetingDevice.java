/*
 * Device kinds whose permission can be queried, each carrying a short label fixed at construction.
 */
package app.controllers;

public enum MeetingDevice {
    CAMERA("Camera"),
    MICROPHONE("Mic"),
    STORAGE("Storage"),
    BLUETOOTH("Bluetooth");

    private static final kotlin.enums.EnumEntries<MeetingDevice> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String label;

    MeetingDevice(String label) {
        this.label = label;
    }

}
