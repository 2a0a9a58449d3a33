package com.at.player

/** Reported when ExoPlayer fails on a stream; the report carries the player's error details. */
class AtStreamException : Exception()
