/*
 * Shapes what a prescriber gets back when listing its prescriptions: a series part that also says
 * whether some prescriptions were left hidden, and responses that carry plain-text or encrypted
 * content under the registered id. The part wrapper hands stream and hasMore to the series part it
 * wraps and keeps only the hidden flag itself. Responses are made by response(rid) and then given
 * their content through a chained setter.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.Registered;

import java8.util.function.Function;
import java8.util.stream.Stream;

/**
 * A prescriber asks for its prescriptions.
 */
public class ListPrescriptions {
    /**
     * A part of the list, which may also leave some prescriptions hidden.
     */
    public interface PartialResult<T> extends be.jalnevia.api.series.PartialResult<T> {
        boolean hasHidden();

        /**
         * Narrows the return type so a mapped part still answers hasHidden.
         */
        @Override
        <R> PartialResult<R> map(Function<? super T, ? extends R> mapper);

        class Simple<T> implements PartialResult<T> {
            private final be.jalnevia.api.series.PartialResult<T> target;
            /**
             * False until hasHidden(boolean) is called; it is the only state this wrapper adds to
             * its target.
             */
            private boolean hidden;

            private Simple(be.jalnevia.api.series.PartialResult<T> target) {
                this.target = target;
            }

            public static <T> Simple<T> wrap(be.jalnevia.api.series.PartialResult<T> target) {
                return new Simple<T>(target);
            }

            public Simple<T> hasHidden(boolean hidden) {
                this.hidden = hidden;
                return this;
            }

            @Override
            public Stream<T> stream() {
                return target.stream();
            }

            @Override
            public boolean hasMore() {
                return target.hasMore();
            }

            @Override
            public boolean hasHidden() {
                return hidden;
            }

            @Override
            public <R> Simple<R> map(Function<? super T, ? extends R> mapper) {
                // Maps the wrapped part, so stream and hasMore come from the mapped target, then
                // copies the flag across; for example, a part with hidden true mapped to strings
                // still answers hasHidden true.
                return Simple.<R>wrap(target.map(mapper)).hasHidden(hidden);
            }
        }
    }

    public interface Response extends Registered {
        interface PlainText extends Response {
            String prescriptionContent();

            class Simple extends Registered.Simple implements PlainText {
                /**
                 * Null until content(String) is called, and prescriptionContent() returns that
                 * null.
                 */
                private String content;

                private Simple(Prescription.RID rid) {
                    super(rid);
                }

                public static PlainText.Simple response(Prescription.RID rid) {
                    return new PlainText.Simple(rid);
                }

                /**
                 * Returns this same object typed as the interface, which ends the builder chain.
                 */
                public Response.PlainText content(String content) {
                    this.content = content;
                    return this;
                }

                @Override
                public String prescriptionContent() {
                    return content;
                }

                /**
                 * Each call builds a new function that reads a response's plain text, for use with
                 * a stream's map.
                 */
                public static Function<PlainText, String> toPrescriptionContent() {
                    return new Function<PlainText, String>() {
                        @Override
                        public String apply(PlainText response) {
                            return response.prescriptionContent();
                        }
                    };
                }
            }
        }

        interface Encrypted extends Response {
            PrescriptionContent.Encrypted prescriptionContent();

            class Simple extends Registered.Simple implements Encrypted {
                /**
                 * Null until the setter below is called.
                 */
                private PrescriptionContent.Encrypted content;

                private Simple(Prescription.RID rid) {
                    super(rid);
                }

                public static Encrypted.Simple response(Prescription.RID rid) {
                    return new Encrypted.Simple(rid);
                }

                public Encrypted.Simple prescriptionContent(PrescriptionContent.Encrypted content) {
                    this.content = content;
                    return this;
                }

                @Override
                public PrescriptionContent.Encrypted prescriptionContent() {
                    return content;
                }
            }
        }
    }
}
