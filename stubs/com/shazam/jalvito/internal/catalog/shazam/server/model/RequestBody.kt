// Stand-in for the recognition SDK's server model (com.shazam.jalvito.internal.catalog.shazam.server.model),
// which no registry serves.
package com.shazam.jalvito.internal.catalog.shazam.server.model

/** Body of a match request. */
data class RequestBody(val signature: Signature)
