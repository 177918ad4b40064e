package be.jalnevia.api.constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java8.util.function.Supplier;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

/**
 * The violations found by a validation, in the order they were found.
 */
public interface ValidationReport {
    Stream<Violation> stream();

    /**
     * This report, unless it holds a violation.
     *
     * @throws Rejected when it does
     */
    ValidationReport ifRejectedThrow();

    /**
     * Runs the task unless the report holds a violation.
     */
    void orElse(Runnable task);

    /**
     * The task's value, or null when the report holds a violation.
     */
    <T> T orElse(Supplier<T> task);

    class Simple implements ValidationReport {
        private final List<Violation> violations = new ArrayList<Violation>();

        public Simple violations(Violation... violations) {
            this.violations.addAll(Arrays.asList(violations));
            return this;
        }

        @Override
        public Stream<Violation> stream() {
            return StreamSupport.stream(violations);
        }

        @Override
        public Simple ifRejectedThrow() {
            if (!violations.isEmpty()) {
                throw new Rejected(this);
            }
            return this;
        }

        @Override
        public void orElse(Runnable task) {
            if (violations.isEmpty()) {
                task.run();
            }
        }

        @Override
        public <T> T orElse(Supplier<T> task) {
            return violations.isEmpty() ? task.get() : null;
        }
    }
}
