package be.jalnevia.api.reservation;

import java.util.Comparator;

/**
 * The reservation of a prescription with an executor.
 */
public interface Reservation {
    /**
     * Declared from the lowest rank to the highest.
     */
    enum Status {
        CANCELLED,
        REJECTED,
        REQUESTED_WITHOUT_COMMITMENT,
        REQUESTED,
        ACCEPTED,
        CANCELLATION_REQUESTED;

        /**
         * Orders statuses by rank, answering exactly -1, 0 or 1.
         */
        public static Comparator<Status> comparator() {
            return new Comparator<Status>() {
                @Override
                public int compare(Status a, Status b) {
                    return Integer.compare(a.ordinal(), b.ordinal());
                }
            };
        }
    }
}
