/*
 * Reads a ustar tar stream from inside gzip: each 512-byte header gives the entry's name, octal
 * size and type, its data follows, and an all-zero header ends the loop.
 */
package sc.com.househire.util

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream

object GZIPUtil {
    /** Unpacks a gzip-compressed tar archive into outDir. */
    fun unGzip(gzipPath: String, outDir: String) {
        DataInputStream(GZIPInputStream(FileInputStream(gzipPath))).use { input ->
            val header = ByteArray(512)
            while (true) {
                input.readFully(header)
                if (header.all { it.toInt() == 0 }) break
                var name = field(header, 0, 100)
                val prefix = field(header, 345, 155)
                if (prefix.isNotEmpty()) name = "$prefix/$name"
                // Size is octal text: "0000000001750" is 1000 bytes, which the skip below pads by
                // (512 - 488) % 512 = 24 to 1024.
                val size = field(header, 124, 12).ifEmpty { "0" }.toLong(8)
                val type = header[156].toInt().toChar()
                val target = File(outDir, name)
                val data = ByteArray(size.toInt())
                input.readFully(data)
                // Only directories ('5') and regular files ('0' or NUL) are written; other entry
                // types are read past.
                if (type == '5') {
                    target.mkdirs()
                } else if (type == '0' || type == '\u0000') {
                    target.parentFile?.mkdirs()
                    target.writeBytes(data)
                }
                // Entries are padded to whole 512-byte blocks
                input.skipBytes(((512 - size % 512) % 512).toInt())
            }
        }
    }

    /**
     * Reads a header field up to its first NUL and trims the spaces that pad numeric fields.
     */
    private fun field(header: ByteArray, offset: Int, length: Int): String {
        var end = offset
        while (end < offset + length && header[end].toInt() != 0) end++
        return String(header, offset, end - offset, Charsets.UTF_8).trim()
    }
}
