package app.search2

/** The artist suggestion row (click kind 1); the shared click handler names the holders so. */
typealias SuggestionViewHolder = ArtistViewHolder

/** The genre suggestion row (click kind 2). */
typealias SuggestionRowViewHolder = GenreViewHolder

/** The track suggestion chip (click kind 3). */
typealias SuggestionChipViewHolder = TrackViewHolder
