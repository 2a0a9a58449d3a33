package app.media3

/** What a Dropbox listing emits: [Success] with the entries gathered so far, or [DropboxErrorFailure]. */
sealed class FailureBase
