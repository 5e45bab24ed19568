/*
 * Callback for HttpUtils requests: it gets the reply body on success, or the exception on failure.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object data);

    void onError(Exception e);
}
