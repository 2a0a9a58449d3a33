package com.at.player

/** Reported when a stream answers with a bad HTTP status (ExoPlayer error code 2004). */
class AtStreamForbiddenException : Exception()
