package sc.com.househire.util

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A small key/value store kept on disk: one file per key under the app's cache folder, so values
 * survive restarts.
 */
class ACache private constructor(private val dir: File) {
    companion object {
        operator fun get(context: Context): ACache =
            ACache(File(context.applicationContext.cacheDir, "ACache").apply { mkdirs() })
    }

    private fun file(key: String) = File(dir, key.hashCode().toString())

    fun put(key: String, value: String) {
        file(key).writeText(value)
    }

    fun put(key: String, value: Serializable) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        file(key).writeBytes(bytes.toByteArray())
    }

    /** The value as text (a stored object as its toString); "" when the key is absent or unreadable. */
    fun getAsString(key: String): String {
        val file = file(key)
        if (!file.exists()) return ""
        return try {
            val data = file.readBytes()
            // Serialized objects start with the stream magic 0xACED
            if (data.size > 1 && data[0] == 0xAC.toByte() && data[1] == 0xED.toByte()) {
                ObjectInputStream(ByteArrayInputStream(data)).use { it.readObject().toString() }
            } else {
                String(data, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            ""
        }
    }
}
