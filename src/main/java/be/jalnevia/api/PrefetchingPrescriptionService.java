/*
 * Decorates another ciphering service. The add and get methods pass straight through. The list
 * methods call the target, drain its entries, start one task per entry to read its content, and
 * rebuild a partial result from wrappers that hold the tasks' Futures. The target result's hasMore
 * flag is copied onto the rebuilt result, and for prescribers hasHidden as well. An exception
 * thrown by a content read is kept in its Future and thrown from prescriptionContent.
 */
package be.jalnevia.api;

import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.series.PartialResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import java8.util.function.Function;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

/**
 * Reads the content of every listed prescription at once, in parallel, before the list is
 * returned, and keeps it; a content that failed fails again when, and only when, it is read.
 */
public class PrefetchingPrescriptionService implements PrescriptionService.Ciphering.Simplified {
    private final PrescriptionService.Ciphering.Simplified target;

    public PrefetchingPrescriptionService(PrescriptionService.Ciphering.Simplified target) {
        this.target = target;
    }

    @Override
    public Prescription.PlainText add(CreatePrescription<Prescription.PlainText.Specification> request) {
        return target.add(request);
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.prescriber.GetPrescription request) {
        return target.get(request);
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.executor.GetPrescription request) {
        return target.get(request);
    }

    @Override
    public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(
            be.jalnevia.api.prescriber.ListPrescriptions request) {
        // The result is kept because hasHidden is read from it after prefetching.
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> result = target.list(request);
        return be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(prefetched(result,
                be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.class,
                be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()))
                .hasHidden(result.hasHidden());
    }

    @Override
    public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(
            be.jalnevia.api.executor.ListPrescriptions request) {
        return prefetched(target.list(request),
                be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.class,
                be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.Simple.toContent());
    }

    /**
     * Reads each response's content in a thread of its own and waits for all of them.
     *
     * @param type the response type, which {@link Prefetched} implements
     */
    private static <T extends Registered> PartialResult.Simple<T> prefetched(PartialResult<T> result, Class<T> type,
            final Function<T, String> content) {
        // The stream is drained once into a list, so responses and Futures can later be paired by
        // position.
        List<T> responses = result.stream().collect(Collectors.<T>toList());
        List<Callable<String>> reads = new ArrayList<Callable<String>>();
        for (final T response : responses) {
            reads.add(new Callable<String>() {
                @Override
                public String call() {
                    return content.apply(response);
                }
            });
        }
        // A cached pool starts threads as needed, so ten entries can run on up to ten threads at
        // once; a new pool is made for each list call.
        ExecutorService threads = Executors.newCachedThreadPool();
        final List<T> prefetched = new ArrayList<T>();
        try {
            // invokeAll returns only when every task has finished, by returning or throwing. It
            // gives the Futures in the order of reads, which is the order of responses.
            Iterator<Future<String>> contents = threads.invokeAll(reads).iterator();
            for (T response : responses) {
                // The cast is checked at run time and succeeds because Prefetched implements both
                // parties' response types.
                prefetched.add(type.cast(new Prefetched(response, contents.next())));
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the unchecked exception leaves.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            // Shutting down in finally releases this call's threads whether prefetching succeeded
            // or not.
            threads.shutdown();
        }
        return PartialResult.Simple.of(new Supplier<Stream<T>>() {
            @Override
            public Stream<T> get() {
                // Each call to the supplier makes a new stream over the same prefetched list.
                return StreamSupport.stream(prefetched);
            }
        }).hasMore(result.hasMore());
    }

    /**
     * A list entry of either party with the content read for it.
     */
    private static final class Prefetched extends Registered.Simple
            implements be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText,
            be.jalnevia.api.executor.ListPrescriptions.Response.PlainText {
        private final Future<String> content;

        Prefetched(Registered response, Future<String> content) {
            super(response.rid());
            this.content = content;
        }

        /**
         * @throws RuntimeException the one that reading the content threw
         */
        @Override
        public String prescriptionContent() {
            try {
                // The task has already finished, so get returns or throws without waiting.
                return content.get();
            } catch (ExecutionException e) {
                // The content function cannot throw checked exceptions, so the cause is either an
                // Error or a RuntimeException, and it is rethrown unwrapped.
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (RuntimeException) e.getCause();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
