/*
 * Stand-in for an obfuscated subscription holder that no registry serves: a() keeps subscriptions,
 * c() unsubscribes them all, handed on to RxJava 1.x's CompositeSubscription.
 */
package a.a.c;

import rx.subscriptions.CompositeSubscription;

public class b_2 {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public void a(c... subscription) {
        subscriptions.addAll(subscription);
    }

    public void c() {
        subscriptions.unsubscribe();
    }
}
