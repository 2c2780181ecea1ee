package app.controllers;

public enum MeetingDevice {
    CAMERA("Camera"),
    MICROPHONE("Mic"),
    STORAGE("Storage"),
    BLUETOOTH("Bluetooth");

    private static final cd.a_2 lookup = cd.b_2.a(values());

    /**
     * Display text, which can differ from the constant name: MICROPHONE is "Mic".
     */
    private final String label;

    MeetingDevice(String label) {
        this.label = label;
    }

}
