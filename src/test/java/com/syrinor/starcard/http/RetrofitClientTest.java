/*
 * Sends one request through the whole rx stack: fetchPage(2, "abc") must POST form field k=abc to
 * /2 carrying the os and appVersion headers. A ResponseMapper wraps the raw data in a RespondInfo,
 * and ResponseObserver's onSuccess receives it.
 */
package com.syrinor.starcard.http;

import static com.syrinor.starcard.FakeServer.*;
import static org.junit.Assert.*;

import com.syrinor.starcard.entities.RespondInfo;
import com.syrinor.starcard.http.observer.*;
import io.reactivex.Observable;
import java.util.*;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rx request layer as a caller uses it: ApiService through RequestInterceptor, ResponseMapper, ResponseObserver. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    @After public void tearDown() { reset(); }

    @Test public void fetchPagePostsFormWithCommonHeadersAndDataReachesOnSuccess() {
        // The body is a JSON string in single quotes, so the data reaching onSuccess is the string
        // page two.
        ok("/2", "'page two'");
        List<Object> got = new ArrayList<>();
        RetrofitClient.getInstance().getApiService().fetchPage(2, "abc")
                .flatMap(new ResponseMapper<Object, Object>() {
                    @Override protected Observable<RespondInfo<Object>> transform(Object data) {
                        RespondInfo<Object> r = new RespondInfo<>();
                        r.setData(data);
                        return Observable.just(r);
                    }
                })
                .subscribe(new ResponseObserver<Object>() {
                    @Override protected void onSuccess(Object data) { got.add(data); }
                    @Override protected void onError(int code, String msg) { got.add(code + ":" + msg); }
                });
        RecordedRequest r = last("/2");
        assertEquals("POST k=abc android 1.0", r.getMethod() + " " + lastBody("/2") + " " + r.getHeader("os") + " " + r.getHeader("appVersion"));
        // Only onSuccess fired, with the unwrapped data, and no error entry was logged.
        assertEquals("[page two]", got.toString());
    }
}
