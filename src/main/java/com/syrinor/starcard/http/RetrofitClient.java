/*
 * Holds the single Retrofit instance and its ApiService, built once when the holder class first
 * loads. Requests pass through OkHttp with 10-second connect and read timeouts and the
 * RequestInterceptor. Gson parses the responses into the Observables that ApiService declares. The
 * CODE_ constants are the codes ResponseObserver reports for failures on the client side.
 */
package com.syrinor.starcard.http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.syrinor.starcard.global.AppConfig;
import com.syrinor.starcard.http.interceptor.RequestInterceptor;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    /**
     * All five codes are negative, the range that ResponseMapper also treats as failure.
     */
    public static final int CODE_CONNECT_ERROR = -1001;
    public static final int CODE_CONNECT_TIMEOUT = -1002;
    public static final int CODE_PARSE_ERROR = -1003;
    public static final int CODE_UNKNOWN_ERROR = -1004;
    public static final int CODE_REQUEST_TIMEOUT = -1005;

    private static ApiService apiService;
    private Retrofit retrofit;


    /**
     * The holder class loads on the first getInstance call, so the client is built lazily and
     * once, with class initialization guarding it.
     */
    private static final class SingletonHolder {
        private static final RetrofitClient INSTANCE = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.SERVER_URL + "/")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        if (apiService == null) {
            throw new IllegalStateException("rxApiServer not create in constructor");
        }
        return apiService;
    }
}
