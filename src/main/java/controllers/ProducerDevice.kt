package controllers

/** The devices a producer takes its track from, as the hive media names them. */
typealias ProducerDevice = app.controllers.MeetingDevice
