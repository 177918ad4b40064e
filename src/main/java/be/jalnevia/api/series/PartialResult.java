/*
 * Represents one slice of a longer series as an item source that can be streamed again, plus a
 * flag saying whether more items follow. Simple wraps a supplier that is called on every stream(),
 * so each caller gets its own stream. of(items) streams a fixed array, while buffered reads its
 * target once and replays the cached list. map works lazily: the mapped part streams the source
 * anew and applies the mapper on each call, while hasMore is read once, when map is called.
 */
package be.jalnevia.api.series;

import java.util.List;

import java8.util.function.Function;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

/**
 * A part of a longer series: its items, and whether more follow.
 */
public interface PartialResult<T> {
    /**
     * A fresh stream of the items at each call.
     */
    Stream<T> stream();

    boolean hasMore();

    /**
     * The same part, each item mapped, with the same hasMore.
     */
    <R> PartialResult<R> map(Function<? super T, ? extends R> mapper);

    class Simple<T> implements PartialResult<T> {
        private final Supplier<Stream<T>> items;
        /**
         * False unless hasMore(boolean) sets it.
         */
        private boolean more;

        private Simple(Supplier<Stream<T>> items) {
            this.items = items;
        }

        public static <T> Simple<T> empty() {
            // A varargs call with no arguments, so every stream it gives is empty.
            return Simple.<T>of();
        }

        @SafeVarargs
        public static <T> Simple<T> of(final T... items) {
            return of(new Supplier<Stream<T>>() {
                @Override
                public Stream<T> get() {
                    return RefStreams.of(items);
                }
            });
        }

        public static <T> Simple<T> of(Supplier<Stream<T>> items) {
            return new Simple<T>(items);
        }

        /**
         * Streams the target once and keeps its items; hasMore asks the target each time.
         */
        public static <T> PartialResult<T> buffered(final PartialResult<T> target) {
            return new Simple<T>(new Supplier<Stream<T>>() {
                // Filled on the first get and replayed afterwards; get is synchronized so
                // concurrent first calls stream the target only once.
                private List<T> buffer;

                @Override
                public synchronized Stream<T> get() {
                    if (buffer == null) {
                        buffer = target.stream().collect(Collectors.<T>toList());
                    }
                    return StreamSupport.stream(buffer);
                }
            }) {
                // Overridden so the flag follows the target; buffered never sets the field.
                @Override
                public boolean hasMore() {
                    return target.hasMore();
                }
            };
        }

        public Simple<T> hasMore(boolean more) {
            this.more = more;
            return this;
        }

        @Override
        public Stream<T> stream() {
            return items.get();
        }

        @Override
        public boolean hasMore() {
            return more;
        }

        @Override
        public <R> Simple<R> map(final Function<? super T, ? extends R> mapper) {
            // hasMore() is read here and copied, so a later change to this part's own flag does
            // not reach the mapped part.
            return Simple.of(new Supplier<Stream<R>>() {
                @Override
                public Stream<R> get() {
                    // Simple.this.stream() calls the supplier again, so a buffered source replays
                    // its cache and any other source is streamed afresh on each call.
                    return Simple.this.stream().<R>map(mapper);
                }
            }).hasMore(hasMore());
        }
    }
}
