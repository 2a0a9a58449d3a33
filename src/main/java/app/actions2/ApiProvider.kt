/*
 * Implements a javax.inject Provider whose kind picks which of six objects get builds. It builds a
 * ChatService, a lenient Gson Retrofit for the API host, a ThemeRepository, a ThemeLoader, a
 * ThemeApi or a plain Retrofit for the themes service. Kinds 2, 3 and 4 form a chain: each one
 * casts what another provider of the SingletonComponent yields and wraps it. Any other kind throws
 * AssertionError.
 */
package app.actions2

import app.chat.ChatService
import app.media3.NetworkConfig
import app.media3.YoutubeConfig
import app.media3.SecureUtils.decode
import app.themes.ThemeApi
import app.themes.ThemeLoader
import app.themes.ThemeRepository
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Provider

class ApiProvider(
    private val provider: SingletonComponent,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if the settings provider yields anything but
                // a Retrofit.
                val factory = provider.settingsProvider.get() as Retrofit
                return factory.create(ChatService::class.java)
            }

            1 -> {
                // Retrofit rejects a base URL that doesn't end in "/", so the slash is appended
                // after the host.
                val baseUrl = "https://" + YoutubeConfig.apiHost + "/"
                val gsonBuilder = GsonBuilder()
                // Lenient parsing lets Gson accept JSON that strict mode would reject.
                gsonBuilder.setLenient()
                val gson = gsonBuilder.create()
                val retrofitBuilder = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(baseUrl)
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.connectionPool(NetworkConfig.httpComponent)
                // Reads and writes may each stall up to three minutes before the call fails. The
                // shared connection pool lets this client reuse connections with other clients
                // built on it.
                clientBuilder.readTimeout(3L, TimeUnit.MINUTES)
                clientBuilder.writeTimeout(3L, TimeUnit.MINUTES)
                clientBuilder.addInterceptor(AuthorizationInterceptor())
                retrofitBuilder.client(clientBuilder.build())
                return retrofitBuilder.build()
            }

            2 -> {
                val remote = provider.networkProvider.get() as ThemeLoader
                return ThemeRepository(remote)
            }

            3 -> {
                val cache = (provider.cacheProvider.get()) as ThemeApi
                return ThemeLoader(cache)
            }

            4 -> {
                val factory = provider.downloadProvider.get() as Retrofit
                return factory.create(ThemeApi::class.java)
            }

            5 -> {
                // The themes service lives under the service base of the app's config, as the other
                // service links do (StringSupplier).
                val serviceUrl = YoutubeConfig.getServiceBase() + "".decode()
                val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .baseUrl(serviceUrl)
                    .build()
                return retrofit
            }

            else -> throw AssertionError(kind)
        }
    }
}
