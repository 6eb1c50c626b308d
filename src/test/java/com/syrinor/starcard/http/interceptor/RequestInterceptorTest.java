package com.syrinor.starcard.http.interceptor;

import static org.junit.Assert.*;

import com.syrinor.starcard.http.RetrofitClient;
import java.lang.reflect.Field;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RequestInterceptorTest {
    @Test public void addsCommonHeaders() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
            client.newCall(new Request.Builder().url(server.url("/x")).build()).execute().close();
            RecordedRequest r = server.takeRequest();
            assertEquals("android", r.getHeader("os"));
            assertNotNull(r.getHeader("appVersion"));
        } finally {
            server.shutdown();
        }
    }

    @Test public void retrofitClientIsSingleWithApiAndInterceptor() throws Exception {
        RetrofitClient c = RetrofitClient.getInstance();
        assertSame(c, RetrofitClient.getInstance());
        assertNotNull(c.getApiService());
        Field f = RetrofitClient.class.getDeclaredField("retrofit");
        f.setAccessible(true);
        OkHttpClient ok = (OkHttpClient) ((Retrofit) f.get(c)).callFactory();
        assertTrue(ok.interceptors().stream().anyMatch(i -> i instanceof RequestInterceptor));
    }
}
