package app.media3

/** Result of one Dropbox listing request: [SuccessResult] with the page, or [DropboxFailure]. */
sealed class ResultBase
