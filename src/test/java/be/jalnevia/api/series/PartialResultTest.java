/*
 * Exercises PartialResult.Simple: empty() yields no items and reports no more results, while
 * buffered() wraps another PartialResult, reading its stream once and passing hasMore() through. A
 * Mockito mock serves as the wrapped result so the tests can count calls on it.
 */
package be.jalnevia.api.series;

import java.util.Collections;

import java8.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class PartialResultTest {
	PartialResult target = mock(PartialResult.class);

	@BeforeEach
	public void setup() {
		// Stubbed to an empty stream so the buffered wrapper receives a real stream from the mock.
		when(target.stream()).thenReturn(StreamSupport.stream(Collections.emptyList()));
	}

	@Test
	public void empty() {
		assertFalse(PartialResult.Simple.empty().hasMore());
		assertEquals(0L, PartialResult.Simple.empty().stream().count());
	}

	@Test
	public void streamFromBuffered_delegatesToTarget() {
		PartialResult.Simple.buffered(target).stream();
		verify(target).stream();
	}
	@Test
	public void streamingMultipleTimesFromBuffered_delegatesOnce() {
		final PartialResult buffered = PartialResult.Simple.buffered(target);
		buffered.stream();
		buffered.stream();
		// The second stream() call must be answered from the buffer, so the mock sees only one
		// call.
		verify(target, times(1)).stream();
	}

	@Test
	public void hasMoreFromBuffered_delegatesToTarget() {
		PartialResult.Simple.buffered(target).hasMore();
		verify(target).hasMore();
	}
}
