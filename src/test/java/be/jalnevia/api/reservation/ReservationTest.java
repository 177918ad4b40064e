/*
 * Checks the ordering that Status.comparator() imposes: CANCELLED and REJECTED rank below the
 * active statuses, and REQUESTED ranks above REQUESTED_WITHOUT_COMMITMENT.
 */
package be.jalnevia.api.reservation;

import be.jalnevia.api.reservation.Reservation.Status;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ReservationTest {
	@Test
	public void convertStatusToComparable() {
		// Each assertion expects exactly 1, not just any positive value, so a comparator returning
		// another magnitude fails; REJECTED is also required to rank above CANCELLED.
		assertEquals(1, Status.comparator().compare(Status.REQUESTED,                   Status.CANCELLED));
		assertEquals(1, Status.comparator().compare(Status.REQUESTED,                   Status.REQUESTED_WITHOUT_COMMITMENT));
		assertEquals(1, Status.comparator().compare(Status.ACCEPTED,                    Status.CANCELLED));
		assertEquals(1, Status.comparator().compare(Status.CANCELLATION_REQUESTED,      Status.CANCELLED));
		assertEquals(1, Status.comparator().compare(Status.REJECTED,                    Status.CANCELLED));
		assertEquals(1, Status.comparator().compare(Status.REQUESTED,                   Status.REJECTED));
		assertEquals(1, Status.comparator().compare(Status.ACCEPTED,                    Status.REJECTED));
		assertEquals(1, Status.comparator().compare(Status.CANCELLATION_REQUESTED,      Status.REJECTED));
	}
}
