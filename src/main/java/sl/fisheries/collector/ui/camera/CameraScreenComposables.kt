/*
 * Holds shared composable lambdas for the camera screen. The back and cancel lambdas draw a
 * fixed-white 30dp arrow icon. The RowScope lambdas are either a 22dp icon, an 8dp spacer and a
 * label, or a bare label. Because they are RowScope extensions, they fit a Row-scoped content slot
 * such as a Material3 button's content parameter. Each is stored as a val, so the same lambda
 * instance is reused wherever it is passed.
 */
package sl.fisheries.collector.ui.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object CameraScreenComposables {
	/**
	 * Accessibility services announce this icon as "Back". The white tint is fixed and does not
	 * follow the theme.
	 */
	internal val backIcon: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.Filled.ArrowBack,
			contentDescription = "Back",
			modifier = Modifier.size(30.dp),
			tint = Color.White,
		)
	}

	/**
	 * Same arrow icon as backIcon, announced as Cancel by accessibility services.
	 */
	internal val cancelIcon: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.Filled.ArrowBack,
			contentDescription = "Cancel",
			modifier = Modifier.size(30.dp),
			tint = Color.White,
		)
	}

	/**
	 * The icon's contentDescription is null because the "Retake" label beside it already names the
	 * button.
	 */
	internal val retakeButton: @Composable RowScope.() -> Unit = {
		Icon(
			imageVector = Icons.Filled.Refresh,
			contentDescription = null,
			modifier = Modifier.size(22.dp),
		)
		Spacer(
			modifier = Modifier.size(8.dp),
		)
		Text(
			text = "Retake",
		)
	}

	/**
	 * Uses the same icon, spacer and label layout as retakeButton, with a check icon and a
	 * semibold label.
	 */
	internal val usePhotoButton: @Composable RowScope.() -> Unit = {
		Icon(
			imageVector = Icons.Filled.Check,
			contentDescription = null,
			modifier = Modifier.size(22.dp),
		)
		Spacer(
			modifier = Modifier.size(8.dp),
		)
		Text(
			text = "Use photo",
			fontWeight = FontWeight.SemiBold,
		)
	}

	internal val allowCameraText: @Composable RowScope.() -> Unit = {
			Text(
				text = "Allow camera",
			)
		}

	internal val openSettingsText: @Composable RowScope.() -> Unit = {
			Text(
				text = "Open settings",
			)
		}

	internal val goBackText: @Composable RowScope.() -> Unit = {
			Text(
				text = "Go back",
			)
		}

	/**
	 * Renders exactly the same text as goBackText.
	 */
	internal val errorGoBackText: @Composable RowScope.() -> Unit = {
			Text(
				text = "Go back",
			)
		}
}
