/*
 * Composes the lyrics editor from state held in two places: the typed text lives in remembered
 * Compose state and is mirrored into activity.pendingTitle on every keystroke. Each recomposition
 * recomputes the shared TagEditorActivity.hasUnsavedChanges flag from that text. Back presses hand
 * the dialog flag to SwitchLambda. The save dialog is drawn only while that flag is true.
 */
package com.at.tags

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.lambdas.SwitchLambda
import app.theme.AppTheme
import atradio.app.R
import com.at.components.options.Options

/**
 * The tag editor's screen ([kind] 2, the whole content of [activity]): the current track's title
 * above a field holding the lyrics being edited, and a save button. Going back with unsaved
 * changes asks whether to save them first.
 */
class TagEditorContent(
    private val activity: TagEditorActivity,
    private val kind: Int
) {
    @Composable
    operator fun invoke() {
        // remember reads pendingTitle only on the first composition, so later changes to
        // pendingTitle made elsewhere do not reset the field; edits write both, keeping them
        // equal.
        val text = remember { mutableStateOf(activity.pendingTitle) }
        val askToSave = remember { mutableStateOf(false) }
        // Recomputed after every keystroke; with lyrics "a", typing "ab" makes it true, and typing
        // back to "a" makes it false again unless lyricsChanged is already set.
        TagEditorActivity.hasUnsavedChanges = text.value != TagEditorActivity.lyrics || TagEditorActivity.lyricsChanged
        // The back press gets the dialog flag and the activity; the save dialog below shows only
        // once askToSave becomes true.
        BackHandler { SwitchLambda(15, askToSave, activity)() }
        AppTheme(darkTheme = !Options.light, dynamicColor = false) {
            Surface(Modifier.fillMaxSize()) {
                Column(
                    Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(stringResource(R.string.edit_song_lyrics), style = MaterialTheme.typography.titleLarge)
                    // Read-only and onValueChange ignores input, so this field only shows
                    // tagState.title.
                    OutlinedTextField(
                        value = activity.tagState.title,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        singleLine = true,
                        label = { Text(stringResource(R.string.title)) }
                    )
                    // weight(1f) gives the lyrics field all the column height left between the
                    // title field and the save button.
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = {
                            text.value = it
                            activity.pendingTitle = it
                        },
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        label = { Text(stringResource(R.string.recording_lyrics_description)) }
                    )
                    Button(onClick = { activity.saveTags() }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.save_changes))
                    }
                }
            }
            if (askToSave.value) {
                // "Yes" closes the dialog and then saves, "No" closes it and finishes without
                // saving, and tapping outside only closes it.
                AlertDialog(
                    onDismissRequest = { askToSave.value = false },
                    text = { Text(stringResource(R.string.save_changes)) },
                    confirmButton = {
                        TextButton(onClick = {
                            askToSave.value = false
                            activity.saveTags()
                        }) { Text(stringResource(R.string.yes)) }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            askToSave.value = false
                            activity.finish()
                        }) { Text(stringResource(R.string.no)) }
                    }
                )
            }
        }
    }
}
