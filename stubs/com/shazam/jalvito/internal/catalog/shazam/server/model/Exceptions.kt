// Stand-in for the recognition SDK's server model (com.shazam.jalvito.internal.catalog.shazam.server.model),
// which no registry serves.
package com.shazam.jalvito.internal.catalog.shazam.server.model

/** One exception a match response reports, e.g. code `sh.001` for an invalid signature. */
data class Exceptions(val code: String?)
