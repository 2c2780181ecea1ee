/*
 * Holds a picked or loaded file as its name, raw bytes, size and optional MIME type.
 */
package app.android

data class PlatformFile(
    val name: String,
    val content: ByteArray,
    val size: Long,
    val mimeType: String?
) {
    /**
     * Compares content byte by byte, because the generated data-class equality would compare
     * ByteArray references and treat equal bytes as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlatformFile

        if (name != other.name) return false
        if (!content.contentEquals(other.content)) return false
        if (size != other.size) return false
        if (mimeType != other.mimeType) return false

        return true
    }

    /**
     * Uses contentHashCode so files with equal bytes hash alike, keeping hashCode consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + content.contentHashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        return result
    }
}
