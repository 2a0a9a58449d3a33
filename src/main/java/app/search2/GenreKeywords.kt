package app.search2

/** Whether this genre keyword contains [other]; a genre with no keyword matches nothing. */
internal fun String?.contains(other: CharSequence, ignoreCase: Boolean): Boolean =
    this != null && (this as CharSequence).contains(other, ignoreCase)

/** A suggestion for a genre keyword, which may be missing (then blank). */
internal fun KeywordItem(keyword: String?, type: SuggestionType, thumbnail: String): KeywordItem =
    KeywordItem(keyword.orEmpty(), type, thumbnail)
