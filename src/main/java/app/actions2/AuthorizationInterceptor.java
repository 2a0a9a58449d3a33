package app.actions2;

import chain.InterceptorChain;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestBuilder;
import http.RequestInterceptor;
import app.media3.YoutubeConfig;

public final class AuthorizationInterceptor implements RequestInterceptor {
	@Override
	public final HttpResponse intercept(InterceptorChain chain) {
		// Every outgoing request gets an Authorization header made of "Bearer " and the token.
		RequestBuilder builder = chain.request.newBuilder();
		StringBuilder sb = new StringBuilder("Bearer ");
		// The token is read on each request, so a changed value applies from the next call.
		String token = (String) YoutubeConfig.authToken.getValue();
		sb.append(token);
		builder.setHeader("Authorization", sb.toString());
		return chain.proceed(new HttpRequest(builder));
	}
}
