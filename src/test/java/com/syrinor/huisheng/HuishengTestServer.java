package com.syrinor.huisheng;

import com.syrinor.starcard.global.AppConfig;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** One MockWebServer per class loader, its address set before AppConfig reads it once. */
public final class HuishengTestServer {
    public static volatile String menuBody;
    public static volatile String lastMenuForm;

    static {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/public/menu/item/list".equals(request.getPath())) {
                    lastMenuForm = request.getBody().readUtf8();
                    return new MockResponse().setBody(menuBody);
                }
                return new MockResponse().setBody("{\"code\":404,\"msg\":\"\"}");
            }
        });
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        String url = server.url("").toString();
        System.setProperty("starcard.server", url.substring(0, url.length() - 1));
    }

    /** Sets the menu answer; fails if AppConfig was loaded before this server. */
    public static void answerMenu(String body) {
        if (!AppConfig.SERVER_URL.equals(System.getProperty("starcard.server"))) {
            throw new IllegalStateException("AppConfig loaded before HuishengTestServer");
        }
        menuBody = body;
    }
}
