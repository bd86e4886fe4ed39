/*
 * Stand-in for the flyup framework's NetWorkCallBack: what APIClient calls on the main looper for
 * one request. The url argument is the bare path the request was posted to.
 */
package com.flyup.net;

public interface NetWorkCallBack<T> {
    boolean onStart(String url);

    boolean onSuccess(String url, T response);

    boolean onFailure(String url, HttpException exception);

    boolean onLoading(String url, long total, long current, boolean isUploading);
}
