// Stand-in for the recognition SDK's one-shot session (com.shazam.jalvito), which no registry serves.
package com.shazam.jalvito

import jalvito.match.Catalog
import jalvito.match.RecognitionOutcome
import jalvito.match.Signature2

/** Matches one signature against [catalog]'s stand-in catalogue. */
class Session(val catalog: Catalog) {
    suspend fun match(signature: Signature2): RecognitionOutcome = JalviTo.StandIn.match(signature)
}
