/*
 * Adapts this library's Consumer to the JDK's java.util.function.Consumer by forwarding every
 * accept to a wrapped instance, which the constructor rejects if null.
 */
package java8.util;

import build.IgnoreJava8API;

import java8.util.function.Consumer;
import java8.util.function.Consumers;

final class ConsumerDelegate<T> implements java.util.function.Consumer<T> {
    private final Consumer<T> delegate;

    ConsumerDelegate(Consumer<T> consumer) { delegate = Objects.requireNonNull(consumer); }

    @Override public void accept(T t) { delegate.accept(t); }

    @IgnoreJava8API
    @Override public java.util.function.Consumer<T> andThen(java.util.function.Consumer<? super T> after) {
        Objects.requireNonNull(after);
        // The JDK consumer is wrapped as a library Consumer, composed with the delegate through
        // Consumers.andThen, then wrapped again so callers get a JDK Consumer back.
        return new ConsumerDelegate<>(Consumers.andThen(delegate, new Consumer<T>() {
            @Override public void accept(T t) { after.accept(t); }
        }));
    }
}
