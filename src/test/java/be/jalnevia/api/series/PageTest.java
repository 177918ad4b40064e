/*
 * Verifies that Page numbers start at 1, that previous() stops at the first page while next() adds
 * one, and that each page maps to a Window of 50 items.
 */
package be.jalnevia.api.series;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class PageTest {
	@Test
	public void firstPage()                     { assertEquals(1, Page.first().number); }
	@Test
	public void customPage()                    { assertEquals(5, Page.page(5).number); }

	@Test
	public void previous_fromFirstPage()        { assertEquals(1, Page.first().previous().number); }
	@Test
	public void previous()                      { assertEquals(4, Page.page(5).previous().number); }

	@Test
	public void next()                          { assertEquals(2, Page.first().next().number); }
	@Test
	public void next_fromCustomPage()           { assertEquals(6, Page.page(5).next().number); }

	@Test
	public void firstPage_asWindow() {
		final Window window = Page.first().window();
		assertEquals(0, window.offset);
		assertEquals(50, window.count);
	}
	@Test
	public void customPage_asWindow() {
		final Window window = Page.page(3).window();
		// Page 3 skips the two 50-item pages before it, giving offset 100, while page 1 gives
		// offset 0.
		assertEquals(100, window.offset);
		assertEquals(50, window.count);
	}
}
