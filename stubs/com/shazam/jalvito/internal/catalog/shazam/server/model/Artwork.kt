// Stand-in for the recognition SDK's server model (com.shazam.jalvito.internal.catalog.shazam.server.model),
// which no registry serves.
package com.shazam.jalvito.internal.catalog.shazam.server.model

/** Artwork of a catalogue item; [url] may hold `{w}`, `{h}` and `{f}` placeholders. */
data class Artwork(val url: String?, val width: Int?, val height: Int?)
