/*
 * Callback pair for HTTP requests: a response body or an exception.
 */
package com.lt.mhzy.wxapi;

public interface HttpCallBackListener {
    void onFinish(String response);

    void onError(Exception e);
}
