package sl.fisheries.collector.photo

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID

// TEMPORARY placeholder so the build compiles; replaced by the real helper.
object PhotoFiles {
    fun compressInPlace(file: File) {}

    /** Copies a picked image into the app's photo folder; null when it cannot be read or written. */
    fun copyFromUri(context: Context, uri: Uri): File? {
        val dir = File(context.filesDir, "photos")
        val file = File(dir, "catch_${UUID.randomUUID()}.jpg")
        return try {
            dir.mkdirs()
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: Exception) {
            file.delete()
            null
        }
    }
}
