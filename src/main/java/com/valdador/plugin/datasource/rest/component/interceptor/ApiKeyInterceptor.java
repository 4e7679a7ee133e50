/*
 * OkHttp interceptor that attaches a configured API key to every outgoing request, as a header or
 * as a query parameter.
 */
package com.valdador.plugin.datasource.rest.component.interceptor;

import com.valdador.plugin.datasource.rest.component.auth.domain.ApiKeyConfiguration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyInterceptor implements Interceptor {

	private final ApiKeyConfiguration config;

	public ApiKeyInterceptor(ApiKeyConfiguration config) {
		this.config = config;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// Any addTo value other than exactly "header" (case-sensitive) takes the query-parameter
		// branch.
		if (config.getAddTo().equals("header")) {
			// header() replaces an existing header of the same name instead of adding a duplicate.
			request = request.newBuilder().header(config.getKey(), config.getValue()).build();
			return chain.proceed(request);
		} else {
			// setQueryParameter also replaces any existing parameter with this key.
			HttpUrl url = request.url().newBuilder().setQueryParameter(config.getKey(), config.getValue()).build();
			request = request.newBuilder().url(url).build();
			return chain.proceed(request);
		}
	}
}
