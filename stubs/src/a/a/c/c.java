/*
 * Stand-in for an obfuscated subscription type that no registry serves: an rx.Subscription
 * (RxJava 1.x does the work).
 */
package a.a.c;

import rx.Subscription;

public interface c extends Subscription {
}
