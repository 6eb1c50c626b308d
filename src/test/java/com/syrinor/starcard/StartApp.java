/*
 * Starts whichever activity the package manager resolves for this app's MAIN/LAUNCHER intent under
 * Robolectric and waits for its navigation bar to fill. It then prints the tab labels, the
 * selected tab and the URL of the WebView that is showing. The cast to MainActivity means the
 * launcher entry must resolve to that class, or the run fails with a ClassCastException.
 */
package com.syrinor.starcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrinor.starcard.business.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app's LAUNCHER activity the way Android does,
 * against the server that -Dstarcard.server names, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app, so another installed launcher cannot answer
        // the intent.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.syrinor.starcard");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), launcher).setup().get();
        ViewGroup bar = activity.findViewById(R.id.ll_navigation);
        // Polls up to 100 times at 100 ms, about 10 s in all, and idles the main looper each time
        // so that work posted back to the main thread can build the tabs. The loop stops at the
        // first tab; if none ever appear it simply ends and the tab line prints empty.
        for (int i = 0; i < 100 && bar.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder tabs = new StringBuilder();
        String selected = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            String text = ((TextView) tab.findViewById(R.id.nav_text)).getText().toString();
            // The separator goes only between labels: three tabs print as "A | B | C".
            tabs.append(i == 0 ? "" : " | ").append(text);
            // If no tab is selected the line stays empty; if several are, the last one wins.
            if (tab.isSelected()) selected = text;
        }
        // A further fixed 5 s of looper turns lets the selected tab's page start loading before
        // its URL is read.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Launcher activity: " + name);
        System.out.println("Tabs: " + tabs);
        System.out.println("Selected tab: " + selected);
        System.out.println("Page loaded: " + lastUrl(activity.findViewById(R.id.main_fragment_container)));
    }

    /**
     * Searches depth first in child order and returns the first WebView that isShown, which also
     * requires every ancestor to be visible, so WebViews under hidden fragments are skipped; it
     * returns null, printed as "null", when none is found.
     */
    private static String lastUrl(View view) {
        if (view instanceof WebView && view.isShown()) return shadowOf((WebView) view).getLastLoadedUrl();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = lastUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) return url;
            }
        }
        return null;
    }
}
