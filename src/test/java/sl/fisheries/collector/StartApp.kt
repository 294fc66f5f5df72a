/*
 * Launches the app through AppHost and prints every text and editable text found in the Compose
 * semantics tree. It then saves a PNG of the activity's window. It asserts nothing, so the run
 * fails only if launching, drawing or writing the file fails.
 */
package sl.fisheries.collector

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): runs the app in its host, prints the text the screen shows and
 * writes a screenshot to target/screen.png. It asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test
    fun start() {
        val scenario = launch()
        // The unmerged tree keeps each Text as its own node, so texts merged into a parent are
        // still printed one by one.
        val root = compose.onRoot(useUnmergedTree = true)
        println("=== The screen shows ===")
        texts(root.fetchSemanticsNode()).forEach(::println)
        val png = File("target/screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's size after launch() has idled the layout, and the
            // view then draws itself into it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument of 100 has no effect.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("=== Screenshot: ${png.absolutePath} ===")
    }

    /**
     * Walks depth first: a node's Text entries, then its editable text if it has one, then each
     * child's texts in order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap(::texts)
}
