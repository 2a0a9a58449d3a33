package app.themes

import com.at.ui.themes.RemoteTheme
import retrofit2.Response
import retrofit2.http.GET

/**
 * The service that lists the remote themes.
 */
interface ThemeApi {

    @GET("themes")
    suspend fun fetchThemes(): Response<List<RemoteTheme>>
}
