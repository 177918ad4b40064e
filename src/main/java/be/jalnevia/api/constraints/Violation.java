/*
 * A violation carries only its message. Simple instances come from the violation factory, and
 * toViolation maps violations to their text, for example over a ValidationReport's stream.
 */
package be.jalnevia.api.constraints;

import java8.util.function.Function;

/**
 * One rule that a validated object breaks.
 */
public interface Violation {
    String message();

    class Simple implements Violation {
        private final String message;

        /**
         * The constructor is private, so violation is the only way to make one.
         */
        private Simple(String message) {
            this.message = message;
        }

        public static Violation violation(String message) {
            return new Simple(message);
        }

        /**
         * Despite the name, the function returns each violation's message string.
         */
        public static Function<Violation, String> toViolation() {
            return new Function<Violation, String>() {
                @Override
                public String apply(Violation violation) {
                    return violation.message();
                }
            };
        }

        @Override
        public String message() {
            return message;
        }
    }
}
