package com.syrinor.starcard.business.loan;

import com.syrinor.starcard.global.AppConfig;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

/** Not a test: a loopback MockWebServer set as starcard.server before AppConfig is read; answers per path. */
final class FxTestServer {
    static final MockWebServer SERVER = new MockWebServer();
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    static {
        SERVER.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = new TreeMap<>();
                form.put("PATH", request.getPath());
                HttpUrl fields = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
                for (String name : fields.queryParameterNames()) form.put(name, fields.queryParameter(name));
                requests.add(form);
                String body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        try {
            SERVER.start(InetAddress.getLoopbackAddress(), 0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("starcard.server", SERVER.url("").toString().replaceAll("/$", ""));
        if (!AppConfig.SERVER_URL.equals(System.getProperty("starcard.server"))) {
            throw new IllegalStateException("AppConfig was read before FxTestServer started");
        }
    }

    static void reset() { answers.clear(); requests.clear(); }

    static void ok(String path, String dataJson) {
        answers.put(path, "{\"code\":0,\"msg\":\"\",\"data\":" + dataJson + "}");
    }

    static List<Map<String, String>> sent(String path) {
        return requests.stream().filter(form -> path.equals(form.get("PATH"))).collect(Collectors.toList());
    }
}
