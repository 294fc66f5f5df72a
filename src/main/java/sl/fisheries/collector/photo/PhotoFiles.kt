package sl.fisheries.collector.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.util.UUID

/** Where photos are kept on the device, and how they are shrunk before upload. */
object PhotoFiles {
    private const val MAX_EDGE = 1600
    private const val QUALITY = 80

    /** A new, not yet written file under filesDir/photos. */
    fun newPhotoFile(context: Context): File {
        val dir = File(context.filesDir, "photos").apply { mkdirs() }
        return File(dir, "photo_${UUID.randomUUID()}.jpg")
    }

    /** Copies a picked image into a new photo file and shrinks it; null if it can't be read. */
    fun copyFromUri(context: Context, uri: Uri): File? {
        val file = newPhotoFile(context)
        val copied = runCatching {
            val input = context.contentResolver.openInputStream(uri) ?: return@runCatching false
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            true
        }.getOrDefault(false)
        if (!copied || file.length() == 0L) {
            file.delete()
            return null
        }
        compressInPlace(file)
        return file
    }

    /**
     * Rewrites the JPEG upright, at most [MAX_EDGE] px on its long edge, at quality [QUALITY].
     * A file that cannot be decoded is left as it is.
     */
    fun compressInPlace(file: File) {
        runCatching {
            val bitmap = decodeSampled(file, MAX_EDGE) ?: return
            val upright = rotateToExif(bitmap, file)
            // Written beside the original, then renamed over it, so a failure never leaves half a file.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            try {
                val ok = tmp.outputStream().use { upright.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
                if (ok && tmp.length() > 0 && tmp.renameTo(file)) return
            } finally {
                tmp.delete()
                if (upright !== bitmap) upright.recycle()
                bitmap.recycle()
            }
        }
    }

    /** Decodes with a power-of-two sample size so the long edge is near [maxEdge]; null if undecodable. */
    fun decodeSampled(file: File, maxEdge: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxEdge) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        // The power-of-two step may stop short of maxEdge; scale the rest of the way.
        val longEdge = maxOf(bitmap.width, bitmap.height)
        if (longEdge <= maxEdge) return bitmap
        val scale = maxEdge.toFloat() / longEdge
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(1),
            (bitmap.height * scale).toInt().coerceAtLeast(1),
            true,
        )
        if (scaled !== bitmap) bitmap.recycle()
        return scaled
    }

    private fun rotateToExif(bitmap: Bitmap, file: File): Bitmap {
        val orientation = runCatching {
            ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(270f); matrix.postScale(-1f, 1f) }
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
