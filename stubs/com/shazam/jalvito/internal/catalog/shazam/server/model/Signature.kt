// Stand-in for the recognition SDK's server model (com.shazam.jalvito.internal.catalog.shazam.server.model),
// which no registry serves.
package com.shazam.jalvito.internal.catalog.shazam.server.model

/** The signature sent to the match endpoint, as a data URI. */
data class Signature(val uri: String)
