package analytics

/**
 * Which collector receives the call stats; environmentId is sent with the peer's metadata.
 */
enum class Environment(val environmentId: String) {
    PRODUCTION("production"),
    DEVELOPMENT("development")
}
