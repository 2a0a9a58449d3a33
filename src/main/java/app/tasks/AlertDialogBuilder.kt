package app.tasks

/**
 * The AppCompat dialog builder, under the name the playlist menu and the equalizer reset use.
 */
typealias AlertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder
