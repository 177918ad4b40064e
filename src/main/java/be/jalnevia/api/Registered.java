/*
 * Gives every list entry its prescription ID. Simple stores that ID for subclasses such as the
 * list wrappers, which copy only the RID from a response. toRID maps registered items to their
 * IDs.
 */
package be.jalnevia.api;

import java8.util.function.Function;

/**
 * What the service registered under a prescription ID.
 */
public interface Registered {
    Prescription.RID rid();

    abstract class Simple implements Registered {
        private final Prescription.RID rid;

        protected Simple(Prescription.RID rid) {
            this.rid = rid;
        }

        @Override
        public Prescription.RID rid() {
            return rid;
        }

        /**
         * A new function is made on each call; it only reads rid().
         */
        public static Function<Registered, Prescription.RID> toRID() {
            return new Function<Registered, Prescription.RID>() {
                @Override
                public Prescription.RID apply(Registered registered) {
                    return registered.rid();
                }
            };
        }
    }
}
