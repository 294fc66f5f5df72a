package sl.fisheries.collector.photo

import java.io.File

// TEMPORARY placeholder so the build compiles; replaced by the real helper.
object PhotoFiles {
    fun compressInPlace(file: File) {}
}
