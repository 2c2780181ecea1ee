package middleware

/**
 * The kinds of media self publishes; producers are kept by these names.
 */
enum class ProducerType { MIC, CAM, SCREENSHARE_VIDEO, SCREENSHARE_AUDIO }
