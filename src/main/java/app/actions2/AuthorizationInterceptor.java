/*
 * Adds a bearer Authorization header to every outgoing OkHttp request. It reads the token again
 * for each request, so a new token applies from the next call.
 */
package app.actions2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import app.media3.YoutubeConfig;

public final class AuthorizationInterceptor implements Interceptor {
	@Override
	public final Response intercept(Interceptor.Chain chain) throws IOException {
		Request.Builder builder = chain.request().newBuilder();
		StringBuilder sb = new StringBuilder("Bearer ");
		// Read inside intercept rather than cached, so token refreshes take effect without
		// rebuilding the client.
		String token = (String) YoutubeConfig.authToken.getValue();
		sb.append(token);
		// header() replaces any Authorization value already on the request instead of adding a
		// second one.
		builder.header("Authorization", sb.toString());
		return chain.proceed(builder.build());
	}
}
