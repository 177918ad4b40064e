/*
 * Pins down Window arithmetic: offset(n) opens a window with a default count of 50, count(n)
 * changes only the size, and previous() and next() move the offset by one count while keeping that
 * size.
 */
package be.jalnevia.api.series;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class WindowTest {
	@Test
	public void defaultSizeWindow() {
		final Window window = Window.offset(0);
		assertEquals(0, window.offset);
		assertEquals(50, window.count);
	}
	@Test
	public void customWindowSize() {
		final Window window = Window.offset(0).count(20);
		assertEquals(0, window.offset);
		assertEquals(20, window.count);
	}

	@Test
	public void previous_fromOffsetZero() {
		// Stepping back from offset 0 stays at 0 instead of going negative.
		final Window window = Window.offset(0).previous();
		assertEquals(0, window.offset);
		assertEquals(50, window.count);
	}
	@Test
	public void previous() {
		final Window window = Window.offset(100).previous();
		assertEquals(50, window.offset);
		assertEquals(50, window.count);
	}
	@Test
	public void previous_withCustomCount() {
		final Window window = Window.offset(100).count(20).previous();
		// The step equals the custom count: 100 minus 20 gives offset 80.
		assertEquals(80, window.offset);
		assertEquals(20, window.count);
	}

	@Test
	public void next() {
		final Window window = Window.offset(0).next();
		assertEquals(50, window.offset);
		assertEquals(50, window.count);
	}
	@Test
	public void next_withCustomCount() {
		final Window window = Window.offset(0).count(20).next();
		assertEquals(20, window.offset);
		assertEquals(20, window.count);
	}
}
