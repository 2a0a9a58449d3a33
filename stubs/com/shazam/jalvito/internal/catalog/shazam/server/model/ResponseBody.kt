// Stand-in for the recognition SDK's server model (com.shazam.jalvito.internal.catalog.shazam.server.model),
// which no registry serves.
package com.shazam.jalvito.internal.catalog.shazam.server.model

/** Body of a match response; [results] may report exceptions instead of matches. */
data class ResponseBody(val results: Results?)

/** The results part of a match response. */
data class Results(val exceptions: List<Exceptions>?)
