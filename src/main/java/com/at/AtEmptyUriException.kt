package com.at

/**
 * Reported when the media store gives no URI for a shared file being copied in.
 */
class AtEmptyUriException : Exception()
