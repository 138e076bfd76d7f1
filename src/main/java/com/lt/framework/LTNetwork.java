/*
 * Offers three HTTP helpers built on HttpURLConnection. postJsonAsync sends a JSON POST off the
 * caller's thread and hands a Response to a callback on the main thread. postJsonSync does the
 * same POST on the calling thread, returns the Response, and lets any IOException propagate.
 * sendGetAsync appends query parameters to a URL, sends a GET on a new thread, and only logs the
 * outcome. The helpers keep no state between calls.
 */
package com.lt.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LTNetwork
{
    /**
     * postJsonAsync always calls this on the main looper thread, both on success and after an
     * exception.
     */
    public interface Callback {
        public void invoke(Response response);
    }

    public static class Response
    {
        /**
         * code stays 0 when no status line was read; result collects the body lines with their
         * line breaks removed, so a body "a\nb" becomes "ab".
         */
        public int code = 0;
        public String result = "";

        @Override
        public String toString() {
            return "code:" + code + ", result:" + result;
        }
    }

    /**
     * Sends the POST on a background thread and runs callback on the main thread. On any exception
     * it prints the stack trace and callback gets the Response as far as it came: the status if
     * one arrived, else code 0. Each call creates its own single-thread executor, shut down once
     * the request has run.
     */
    public static void postJsonAsync(final String urlString, final String jsonString, final Callback callback)
    {
        final ExecutorService exec = Executors.newSingleThreadExecutor();
        // Tying the Handler to the main looper makes the callback run on the UI thread, whichever
        // thread called postJsonAsync.
        final Handler handler = new Handler(Looper.getMainLooper());
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // The Response is created outside the try block so that the catch can still post
                // the object, filled as far as the request got.
                final Response response = new Response();
                try {
                    URL url = new URL(urlString);

                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();// 使用HttpURLConnection打开连接
                    urlConnection.setDoInput(true); // 允许输入流，即允许下载
                    urlConnection.setDoOutput(true);// 允许输出流，即允许上传
                    urlConnection.setUseCaches(false); // 不使用缓冲
                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                    // The body is encoded explicitly as UTF-8; the Content-Type header does not
                    // name a charset.
                    output.write(jsonString.getBytes("UTF-8"));

                    output.flush();
                    output.close();

                    // getOutputStream has already opened the connection, so this call does nothing
                    // more.
                    urlConnection.connect();

                    response.code = urlConnection.getResponseCode();

                    // 得到输入流
                    InputStream inputStream = urlConnection.getInputStream();
                    // InputStreamReader uses the platform default charset to decode the body,
                    // which is UTF-8 on Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine = null;

                    while (((inputLine = reader.readLine()) != null)) {
                        response.result += inputLine;
                    }
                    reader.close();
                    urlConnection.disconnect();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(response);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(response);
                        }
                    });
                }
            }
        });
        // shutdown does not cancel the task that is already queued; it lets that task run, then
        // lets the worker thread end, and the caller returns at once.
        exec.shutdown();
    }

    /**
     * The network work runs on the calling thread, so callers must not call this on Android's main
     * thread. For a 4xx or 5xx status, getInputStream throws, so the caller gets an IOException
     * instead of a Response.
     */
    public static Response postJsonSync(final String urlString, final String jsonString) throws IOException {
        URL url = new URL(urlString);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();// 使用HttpURLConnection打开连接
        urlConnection.setDoInput(true); // 允许输入流，即允许下载
        urlConnection.setDoOutput(true);// 允许输出流，即允许上传
        urlConnection.setUseCaches(false); // 不使用缓冲
        urlConnection.setRequestProperty("Content-Type", "application/json");

        DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
        output.write(jsonString.getBytes("UTF-8"));

        output.flush();
        output.close();

        urlConnection.connect();

        final Response response = new Response();
        response.code = urlConnection.getResponseCode();

        // 得到输入流
        InputStream inputStream = urlConnection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine = null;

        while (((inputLine = reader.readLine()) != null)) {
            response.result += inputLine;
        }
        reader.close();
        urlConnection.disconnect();

        return response;
    }

    /**
     * This is fire-and-forget: there is no callback, a new raw Thread starts on every call, and
     * the outcome only reaches the log.
     */
    public static void sendGetAsync(final String urlString, final Map<String, String> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query string comes from LTTool.createURLParamString and is appended directly
                // to urlString, so urlString must end where the parameters are meant to start.
                String urlStr = urlString + LTTool.createURLParamString(data, false, false);
                // Every space in the full URL is removed, including spaces inside parameter
                // values, so a value "a b" is sent as "ab".
                urlStr = urlStr.replace(" ", "");
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();// 使用HttpURLConnection打开连接
                    urlConnection.setDoInput(true); // 允许输入流，即允许下载
                    urlConnection.setUseCaches(false); // 不使用缓冲

                    urlConnection.connect();

                    Response response = new Response();
                    response.code = urlConnection.getResponseCode();

                    // 得到输入流
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine = null;

                    while (((inputLine = reader.readLine()) != null)) {
                        response.result += inputLine;
                    }
                    reader.close();
                    urlConnection.disconnect();

                    LTTool.log("发送网络请求成功：" + urlStr + ", 回复:" + response.toString());
                }
                catch (Exception e) {
                    // Any failure, including a bad URL or a 4xx/5xx status that makes
                    // getInputStream throw, is only logged with the exception message.
                    LTTool.log("发送网络请求错误：" + urlStr + ", exception:" + e.getMessage());
                }
            }
        }).start();
    }
}
