/*
 * Checks that ExtendableString subclasses print and compare as their wrapped string, yet are not
 * equal to a bare String holding the same text.
 */
package be.jalnevia.api.text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

public class ExtendableStringTest {
	@Test
	public void toString_delegatesTo_internalString() {
		assertEquals("x", new TestMessage("x").toString());
	}
	@Test
	public void equals_delegatesTo_internalString() {
		assertNotEquals(new TestMessage("x"), "x");
		assertNotEquals(new TestMessage("x"), new TestMessage("y"));
		assertEquals(new TestMessage("x"), new TestMessage("x"));
		assertEquals(new TestMessage("x"), new TestMessage("x"));
	}

	/**
	 * Minimal subclass that only forwards the value, so the assertions exercise ExtendableString's
	 * own toString and equals.
	 */
	private static class TestMessage extends ExtendableString {
		public TestMessage(String value) { super(value); }
	}
}
