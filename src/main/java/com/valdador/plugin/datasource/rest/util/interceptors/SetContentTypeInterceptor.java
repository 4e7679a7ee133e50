package com.valdador.plugin.datasource.rest.util.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.jetbrains.annotations.NotNull;

/**
 * With a null content type or no body the request passes through unchanged; otherwise its body is
 * wrapped to report the given media type.
 */
public class SetContentTypeInterceptor implements Interceptor {

    private final String contentType;

    public SetContentTypeInterceptor(String contentType) {
        this.contentType = contentType;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();

        // request.body() is null for GET and HEAD, which take no body, so only a request with a
        // body gets its type set.
        if (contentType != null && request.body() != null) {
            return chain.proceed(request.newBuilder()
                    .method(request.method(), modifyContentType(request.body(), contentType))
                    .build());
        } else {
            return chain.proceed(request);
        }

    }

    /**
     * The body bytes are streamed unchanged; contentLength is not overridden and falls back to -1,
     * so the body may be sent chunked.
     */
    private RequestBody modifyContentType(final RequestBody requestBody, final String contentType) {
        return new RequestBody() {
            @Override
            public void writeTo(@NotNull BufferedSink bufferedSink) throws IOException {
                requestBody.writeTo(bufferedSink);
            }

            @Override
            public MediaType contentType() {
                // MediaType.get throws IllegalArgumentException for a malformed value, and this
                // happens when the request is sent.
                return MediaType.get(contentType);
            }
        };
    }
}
