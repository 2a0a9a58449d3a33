package app.search2

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Popular search terms offered under the search history while the search field is empty. They
 * come from the app's remote configuration ("hotSearchTerms", comma separated) and are read
 * again on every use; no terms are offered when it is not set.
 */
object HotSearchTerms {
    val terms: List<String>
        get() = FirebaseRemoteConfig.getInstance().getString("hotSearchTerms")
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
