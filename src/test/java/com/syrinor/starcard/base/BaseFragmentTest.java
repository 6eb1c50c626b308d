/*
 * Exercises BaseFragment helpers through Host, a fragment whose only view is an empty container,
 * attached to a bare FragmentActivity by host(). The tests cover click throttling and its toast,
 * replacing, showing and switching child fragments, hiding the soft keyboard on touch, and
 * disposing kept subscriptions. The subscription test uses a Host that is never attached, so that
 * helper needs no activity.
 */
package com.syrinor.starcard.base;

import static com.syrinor.starcard.FakeServer.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.*;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;
import com.syrinor.starcard.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    /** A BaseFragment whose view is a container (id 1) for child fragments. */
    public static class Host extends BaseFragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            // Id 1 is the container id the child-fragment tests pass in; a transaction that
            // targets an id absent from the fragment's view would fail.
            root.setId(1);
            return root;
        }
    }

    static Host host() {
        Host host = new Host();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, host).commitNow();
        return host;
    }

    /** isFastClick reads the wall clock, which Robolectric does not fake. */
    @Test public void secondClickWithin200msIsRefused() throws Exception {
        Host f = host();
        assertFalse(f.isFastClick());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The second call follows at once, inside the window, so it is refused and shows the
        // click_fast_hint toast.
        assertTrue(f.isFastClick());
        assertEquals(f.getString(R.string.click_fast_hint), ShadowToast.getTextOfLatestToast());
        // After at least 200 ms the third call is accepted again.
        Thread.sleep(200);
        assertFalse(f.isFastClick());
    }

    @Test public void replaceSwitchAndShowChildFragments() {
        Host f = host();
        Fragment one = new Fragment(), two = new Fragment(), three = new Fragment();
        assertTrue(f.replaceChildFragment(1, one));
        idle();
        // The child is registered under its class name as tag, so two plain Fragments share one
        // tag.
        assertSame(one, f.getChildFragmentManager().findFragmentByTag(Fragment.class.getName()));
        f.replaceChildFragment(1, two);
        idle();
        f.showChildFragment(1, three);
        idle();
        // Replacing removes `one`, while showing `three` only hides `two`, which stays added.
        assertTrue(!one.isAdded() && two.isHidden() && !three.isHidden());
        // Switching hides the first argument and shows the second.
        f.switchChildFragment(three, two);
        idle();
        assertTrue(three.isHidden() && !two.isHidden());
    }

    @Test public void touchOutsideAnEditTextHidesTheKeyboard() {
        Host f = host();
        EditText edit = new EditText(f.getActivity());
        TextView text = new TextView(f.getActivity());
        ((ViewGroup) f.getView()).addView(edit);
        ((ViewGroup) f.getView()).addView(text);
        // Setup runs after both children are added; afterwards a touch on the EditText keeps the
        // keyboard up and a touch on the TextView hides it.
        f.setupTouchToHideKeyboard(f.getView());
        InputMethodManager imm = (InputMethodManager) f.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        // Arguments are downTime, eventTime, action, x, y and metaState.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Records dispose() in `done` so the test can check it without any RxJava stream.
     */
    static class Sub implements io.reactivex.disposables.Disposable {
        boolean done;
        public void dispose() { done = true; }
        public boolean isDisposed() { return done; }
    }

    @Test public void unsubscribeDropsKeptSubscriptions() {
        Host f = new Host();
        Sub one = new Sub(), two = new Sub(), three = new Sub();
        // Subscriptions kept by a varargs call and by a single call are all disposed by one
        // unsubscribe, and none is disposed before it.
        f.addSubscription(one, two);
        f.addSubscription(three);
        assertFalse(one.done);
        f.unsubscribe();
        assertTrue(one.done && two.done && three.done);
    }
}
