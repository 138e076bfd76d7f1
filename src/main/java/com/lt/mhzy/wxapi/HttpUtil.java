/*
 * Runs each GET on a new thread with 8-second connect and read timeouts. The body is read as UTF-8
 * lines joined with no separators. The listener is called on that worker thread, and the
 * connection is always disconnected in finally.
 */
package com.lt.mhzy.wxapi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * 在子线程中发送GET请求，结果通过listener回调（回调也在子线程中）
     */
    public static void sendHttpRequest(final String address, final HttpCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // A status of 400 or above makes getInputStream throw, so such replies arrive
                    // through onError, not onFinish.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Because onFinish runs inside the try, an exception thrown by the listener
                    // itself is also delivered to onError.
                    listener.onFinish(response.toString());
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
