package app.search2

/**
 * Kind of a suggestion row: a past search, a suggestion from the source, or a hot search term.
 */
enum class SuggestionType {
    HISTORY,
    SUGGESTION,
    HOT
}
