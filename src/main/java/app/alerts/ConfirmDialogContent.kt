/*
 * Draws a confirmation dialog's button row on a Material surface with the theme's large shape; the
 * caller decides what dismiss and confirm do, and the composable holds no state of its own.
 */
package app.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import atradio.app.R

/**
 * Body of a confirmation dialog: a cancel button that calls onDismiss and an OK button that
 * calls onConfirm.
 */
@Composable
fun ConfirmDialogContent(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Surface(shape = MaterialTheme.shapes.large) {
        // The row fills the width and places both buttons at its trailing edge, so they sit
        // together at the end rather than spreading out.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.End
        ) {
            // Cancel comes first, so OK ends up last, at the trailing edge.
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.ok)) }
        }
    }
}
