package featureflag

/**
 * Feature flags of the current user, fetched once per meeting.
 */
interface FeatureFlagProvider {
    suspend fun initializeWithUserContext(identifier: String, traits: Map<String, Any>)
    fun getFlagValue(configName: String): String
}
