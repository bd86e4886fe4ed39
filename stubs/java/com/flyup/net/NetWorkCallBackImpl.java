/* Stand-in for the flyup framework's NetWorkCallBackImpl: a NetWorkCallBack that handles nothing. */
package com.flyup.net;

public class NetWorkCallBackImpl implements NetWorkCallBack<Object> {
    @Override
    public boolean onStart(String url) {
        return false;
    }

    @Override
    public boolean onSuccess(String url, Object response) {
        return false;
    }

    @Override
    public boolean onFailure(String url, HttpException exception) {
        return false;
    }

    @Override
    public boolean onLoading(String url, long total, long current, boolean isUploading) {
        return false;
    }
}
