package media

import kotlinx.serialization.Serializable

/**
 * a=msid-semantic: <semantic> <id>, e.g. "WMS *".
 */
@Serializable
class MsidSemantic(val semantic: String, val id: String)
