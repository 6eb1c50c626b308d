/*
 * Tests ResponseObserver by logging every callback and StateView call in order and comparing the
 * log. A success runs loading, onSuccess, content. A failed code runs showError and onError, then
 * disposes so later items are dropped. Transport exceptions become fixed codes and message
 * strings, also shown as a toast. ResponseMapper sends non-negative codes to transform and
 * negative ones to onError.
 */
package com.syrinor.starcard.http.observer;

import static com.syrinor.starcard.http.RetrofitClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonParseException;
import com.syrinor.starcard.R;
import com.syrinor.starcard.entities.RespondInfo;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.mvp.StateView;
import io.reactivex.Observable;
import java.net.*;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResponseObserverTest {
    private final List<String> log = new ArrayList<>();

    private ResponseObserver<String> observer() {
        ResponseObserver<String> o = new ResponseObserver<String>() {
            @Override protected void onSuccess(String s) { log.add("success:" + s); }
            @Override protected void onError(int code, String msg) { log.add("error:" + code + ":" + msg); }
        };
        // setView returns the observer, so the view is attached before subscribe calls
        // showLoading.
        return o.setView(new StateView() {
            @Override public void showLoading() { log.add("loading"); }
            @Override public void showError() { log.add("showError"); }
            @Override public void showContent() { log.add("content"); }
        });
    }

    private static RespondInfo<String> info(int code, String msg, String data) {
        RespondInfo<String> r = new RespondInfo<>();
        r.setCode(code); r.setMsg(msg); r.setData(data);
        return r;
    }

    @Test public void successGoesToOnSuccessThenContent() {
        Observable.just(info(0, "ok", "d")).subscribe(observer());
        assertEquals("[loading, success:d, content]", log.toString());
    }

    @Test public void failedItemShowsErrorGoesToOnErrorAndDisposes() {
        ResponseObserver<String> o = observer();
        // The second item has code 0 but never reaches onSuccess, because the first failure
        // disposed the observer.
        Observable.just(info(5, "bad", null), info(0, "ok", "late")).subscribe(o);
        assertEquals("[loading, showError, error:5:bad]", log.toString());
        assertTrue(o.isDisposed());
    }

    @Test public void transportErrorsMapToCodesToastAndMessage() {
        // Each row holds the thrown exception, the code onError must get and the string resource
        // used for both the message and the toast.
        Object[][] cases = {
            {new ConnectException(), CODE_CONNECT_ERROR, R.string.connect_error},
            {new UnknownHostException(), CODE_CONNECT_ERROR, R.string.connect_error},
            {new InterruptedException(), CODE_CONNECT_TIMEOUT, R.string.connect_timeout},
            {new JsonParseException("x"), CODE_PARSE_ERROR, R.string.parse_error},
            {new JSONException("x"), CODE_PARSE_ERROR, R.string.parse_error},
            {new ParseException("x", 0), CODE_PARSE_ERROR, R.string.parse_error},
            {new SocketTimeoutException(), CODE_REQUEST_TIMEOUT, R.string.request_timeout},
            {new IllegalStateException(), CODE_UNKNOWN_ERROR, R.string.unknown_error},
        };
        for (Object[] c : cases) {
            log.clear();
            ResponseObserver<String> o = observer();
            Observable.<RespondInfo<String>>error((Throwable) c[0]).subscribe(o);
            // The toast is posted to the main looper, so idle before reading it.
            shadowOf(Looper.getMainLooper()).idle();
            String msg = App.getInstance().getString((Integer) c[2]);
            // The exception's text is the assertion message, so a failure names the row.
            assertEquals(c[0].toString(), "[loading, showError, error:" + c[1] + ":" + msg + "]", log.toString());
            assertEquals(msg, ShadowToast.getTextOfLatestToast());
            assertTrue(o.isDisposed());
        }
    }

    @Test public void mapperTransformsNonNegativeCodeAndPassesNegativeCodeToOnError() throws Exception {
        ResponseMapper<String, String> m = new ResponseMapper<String, String>() {
            @Override protected Observable<RespondInfo<String>> transform(String data) {
                return Observable.just(info(0, null, data + "!"));
            }
        };
        // Code 3 is still transformed, since any code of 0 or more counts as success.
        assertEquals("d!", m.apply(info(0, null, "d")).blockingFirst().getData());
        assertEquals("e!", m.apply(info(3, null, "e")).blockingFirst().getData());
        // Code -1 skips transform and reaches onError with the response's own message.
        Observable.just(info(-1, "no", "f")).flatMap(m).subscribe(observer());
        assertEquals("[loading, showError, error:-1:no]", log.toString());
    }
}
