// Stand-in for the recognition SDK's match failure (com.shazam.jalvito), which no registry serves.
package com.shazam.jalvito

import jalvito.match.ErrorCode

/** A match attempt that failed with [code]. */
class JalviToMatchException(val code: ErrorCode?, cause: Throwable?) : Exception("Match failed: $code", cause)
