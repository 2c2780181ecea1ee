package config

/**
 * What the call stats authenticate with; the collector gets only the token.
 */
data class AuthPayload(val token: String)
