// Stand-in for com.zhy:okhttputils's OkHttpUtils (no registry serves that library): only the
// postString() chain that the app calls, sent asynchronously on one shared okhttp client, with the
// callback run on the Android main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            // This stub always sends application/json; the library's postString() sends text/plain
            // unless mediaType() is set.
            RequestBody body = RequestBody.create(content, MediaType.get("application/json; charset=utf-8"));
            return new RequestCall(new Request.Builder().url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        public void execute(final Callback callback) {
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onMain(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            throw new IOException("request failed, response code: " + r.code());
                        }
                        Object result = callback.parseNetworkResponse(r, 0);
                        onMain(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        onMain(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }

        private static void onMain(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
