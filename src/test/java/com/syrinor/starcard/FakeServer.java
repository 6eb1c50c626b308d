package com.syrinor.starcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.syrinor.starcard.business.MainActivity;
import com.syrinor.starcard.global.*;
import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: a loopback MockWebServer per Robolectric class loader, answering per path. Its static
 * init sets starcard.server/h5 before AppConfig/WebUrls are read (test classes touch it first).
 */
public final class FakeServer {
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    static {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                requests.add(r);
                MockResponse a = answers.get(r.getPath());
                return a != null ? a : new MockResponse().setResponseCode(404);
            }
        });
        try {
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        String base = server.url("").toString(); // ends with '/'
        System.setProperty("starcard.server", base.substring(0, base.length() - 1));
        System.setProperty("starcard.h5", base + "h5");
        if (!AppConfig.SERVER_URL.equals(System.getProperty("starcard.server")) || !WebUrls.H5_BASE.equals(base + "h5"))
            throw new IllegalStateException("AppConfig/WebUrls were read before FakeServer started");
    }

    public static void reset() {
        answers.clear();
        requests.clear();
    }

    public static void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** The envelope {code 0, data}; ' in data stands for ". */
    public static void ok(String path, String data) {
        answer(path, 200, "{\"code\":0,\"msg\":\"\",\"data\":" + data.replace('\'', '"') + "}");
    }

    /** This server's address of the path. */
    public static String address(String path) {
        return System.getProperty("starcard.server") + path;
    }

    /** The form fields of each request to the path, sorted, with the path under PATH. */
    public static List<Map<String, String>> sent(String path) {
        List<Map<String, String>> forms = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (!r.getPath().equals(path)) continue;
            Map<String, String> form = new TreeMap<>();
            form.put("PATH", path);
            HttpUrl fields = HttpUrl.get("http://form/?" + r.getBody().clone().readUtf8());
            for (String name : fields.queryParameterNames()) form.put(name, fields.queryParameter(name));
            forms.add(form);
        }
        return forms;
    }

    public static int requestCount() {
        return requests.size();
    }

    public static RecordedRequest last(String path) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) if (r.getPath().equals(path)) found = r;
        return found;
    }

    public static String lastBody(String path) {
        return last(path).getBody().clone().readUtf8();
    }

    /** Runs the main looper until the condition holds (ApiClient answers come from an OkHttp thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity with this menu (null: as answered) and waits for its tab bar. */
    public static ActivityController<MainActivity> startMain(String menu, Intent intent) throws Exception {
        if (menu != null) ok("/public/menu/item/list", menu);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await(() -> ((ViewGroup) c.get().findViewById(R.id.ll_navigation)).getChildCount() > 0);
        return c;
    }

    /** The shown fragment of this class in MainActivity, or null. */
    public static <T extends Fragment> T fragment(MainActivity a, Class<T> cls) {
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && !f.isHidden()) return cls.cast(f);
        return null;
    }

    public static WebView web(Fragment f) {
        return f.getView().findViewById(R.id.wv_content);
    }

    public static String url(Fragment f) {
        return shadowOf(web(f)).getLastLoadedUrl();
    }
}
