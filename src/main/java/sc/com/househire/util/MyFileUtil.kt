/*
 * Unpacks zip archives, from the assets as a stream or from a file by its entries, through one
 * shared writer.
 */
package sc.com.househire.util

import android.content.Context
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object MyFileUtil {
    /**
     * A null dir does nothing; otherwise the folder and everything under it are deleted.
     */
    fun deleteDirWihtFile(dir: File?) {
        dir?.deleteRecursively()
    }

    /** Unpacks a zip from the assets into outputDirectory; without isReWrite, existing files stay. */
    fun unZip(context: Context, assetName: String, outputDirectory: String, isReWrite: Boolean) {
        context.assets.open(assetName).use { input ->
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // After nextEntry the stream reads only the current entry's data, so write
                    // copies just that entry.
                    write(File(outputDirectory, entry.name), entry.isDirectory, isReWrite, zip)
                }
            }
        }
    }

    /** Unpacks the zip file at zipPath into descDir. */
    fun unZiFiles(zipPath: String, descDir: String) {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                zip.getInputStream(entry).use { write(File(descDir, entry.name), entry.isDirectory, true, it) }
            }
        }
    }

    private fun write(target: File, isDirectory: Boolean, isReWrite: Boolean, input: InputStream) {
        if (isDirectory) {
            target.mkdirs()
        } else if (isReWrite || !target.exists()) {
            target.parentFile?.mkdirs()
            target.outputStream().use { input.copyTo(it) }
        }
    }
}
