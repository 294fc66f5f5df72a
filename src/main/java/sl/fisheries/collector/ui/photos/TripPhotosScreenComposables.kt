/*
 * Holds the fixed text and icon content of the trip photos screen as composable lambdas stored in
 * one object, so each piece is created once and the same instance can be passed into any matching
 * slot. The RowScope lambdas suit slots that lay content out in a row, such as button contents,
 * while the plain ones suit title or icon slots.
 */
package sl.fisheries.collector.ui.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object TripPhotosScreenComposables {
    val removePhotoTitle: @Composable () -> Unit = {
    	Text("Remove this photo?")
    }

    val backIcon: @Composable () -> Unit = {
    	Icon(imageVector = Icons.Filled.ArrowBack,
    		contentDescription = "Back", tint = Color.White)
    }

    /**
     * The icon has no content description because the text beside it already labels the button,
     * and the spacer keeps 8 dp between them.
     */
    val takePhotoButton: @Composable RowScope.() -> Unit = {
    	Icon(imageVector = Icons.Filled.Add, contentDescription = null,
    			modifier = Modifier.size(20.dp)
    		)
    	Spacer(Modifier.size(8.dp))
    	Text("Take a photo")
    }

    val removeText: @Composable RowScope.() -> Unit = {
    	Text("Remove")
    }

    val keepText: @Composable RowScope.() -> Unit = {
    	Text("Keep")
    }

    val removePhotoIcon: @Composable () -> Unit = {
    	Icon(imageVector = Icons.Filled.Delete,
    		contentDescription = "Remove photo", modifier = Modifier.size(18.dp),
    		tint = Color.White)
    }
}
