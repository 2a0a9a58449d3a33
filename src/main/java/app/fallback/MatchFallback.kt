package app.fallback

/**
 * What a match filter returns when it drops every matched item: the unfiltered match itself, so
 * a filter never turns a match into nothing.
 */
class MatchFallback : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = p1
}
