package app.controllers

/**
 * The channel a MeetingChannel connects to.
 */
interface RoomChannel
