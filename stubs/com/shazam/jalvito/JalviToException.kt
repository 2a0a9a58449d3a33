// Stand-in for the recognition SDK's failure type (com.shazam.jalvito), which no registry serves.
package com.shazam.jalvito

/** A failure to set up recognition; [code] 1 is a general failure, 2 is out of memory. */
class JalviToException(val code: Int, cause: Throwable?) : Exception("JalviTo failure $code", cause)
