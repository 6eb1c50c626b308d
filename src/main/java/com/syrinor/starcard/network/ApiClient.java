/*
 * One shared OkHttpClient with 10-second connect and read timeouts and RequestInterceptor. post
 * encodes params as a form, calls onRequestStart on the caller's thread and enqueues the call;
 * every outcome goes through deliver, which posts onSuccess or onError and then onComplete to the
 * main looper.
 */
package com.syrinor.starcard.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrinor.starcard.global.AppConfig;
import com.syrinor.starcard.http.interceptor.RequestInterceptor;
import com.syrinor.starcard.network.callback.ApiErrorCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the app server. The answer is the envelope {code, msg, data}: code 0 hands data on
 * as JSON, anything else is an error; callbacks run on the main thread.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(new RequestInterceptor())
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return instance;
    }

    public void post(Object tag, String path, Map<String, Object> params, final ApiErrorCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Values are sent as String.valueOf text, so a null value goes out as the word null.
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(AppConfig.SERVER_URL + path).tag(tag).post(form.build()).build();
        callback.onRequestStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures use code -1; a null exception message becomes the text null.
                deliver(callback, -1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    JsonElement msg = envelope.get("msg");
                    // data is passed on as its JSON text, e.g. {"token":"t"}; an absent data field
                    // becomes the text null.
                    deliver(callback, envelope.get("code").getAsInt(),
                            msg == null || msg.isJsonNull() ? "" : msg.getAsString(), String.valueOf(envelope.get("data")));
                } catch (RuntimeException e) {
                    // A body that is not an object with a numeric code falls back to the HTTP
                    // status and message, so a 200 reply with unreadable JSON arrives as onError
                    // with code 200.
                    deliver(callback, response.code(), response.message(), null);
                } finally {
                    // The response is closed on every path to release the connection.
                    response.close();
                }
            }
        });
    }

    private void deliver(final ApiErrorCallback callback, final int code, final String msg, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(code, msg);
                }
                // onComplete follows either branch, so per-request cleanup belongs there.
                callback.onComplete();
            }
        });
    }
}
