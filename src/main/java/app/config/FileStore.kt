/*
 * Reads and writes whole byte files under the app's internal files directory; failures are logged
 * and reported as null or false instead of thrown.
 */
package app.config

import android.content.Context

import java.io.File

internal object FileStore {
    fun readFile(context: Context, fileName: String): ByteArray? {
        try {
            val baseDir: String = context.filesDir.getAbsolutePath()
            val path = baseDir + File.separator + fileName
            val f = File(path)
            // A missing file yields null, just as a read error does.
            if (!f.exists()) {
                return null
            }
            return f.readBytes()
        } catch (t: Exception) {
            Logger.error(throwable = t)
        }
        return null
    }

    fun writeFile(context: Context, fileName: String, fileData: ByteArray): Boolean {
        try {
            val baseDir: String = context.filesDir.getAbsolutePath()
            val path = baseDir + File.separator + fileName
            val f = File(path)
            // An existing file is deleted first and then recreated by writeBytes; if deleting or
            // creating fails, nothing is written and false is returned.
            if (f.exists()) {
                val flag = f.delete()
                if (!flag) {
                    return false
                }
            } else {
                val flag = f.createNewFile()
                if (!flag) {
                    return false
                }
            }
            f.writeBytes(fileData)
            return true
        } catch (t: Exception) {
            Logger.error(throwable = t)
        }
        return false
    }
}
