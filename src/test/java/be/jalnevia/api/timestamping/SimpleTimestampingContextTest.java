/*
 * Tests that SimpleTimestampingContext.encrypted recovers the original bytes from data produced by
 * compact, and rejects raw input by throwing ExtractionFailed.
 */
package be.jalnevia.api.timestamping;

import be.jalnevia.api.crypto.Message;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class SimpleTimestampingContextTest {
	private final SimpleTimestampingContext ctx = new SimpleTimestampingContext();

	static SimpleTimestampingContext ctx(SimpleTimestampingContextTest test) { return test.ctx; }

	@Test
	public void rejectExtractEncipheredBytes_fromNonCompacted() {
		assertThrows(Message.Encrypted.Timestamped.ExtractionFailed.class, () -> {
			// Plain bytes that never went through compact must make extraction throw.
			ctx.encrypted("x".getBytes(UTF_8));
		});
	}
	@Test
	public void extractEncipheredBytes_fromCompacted() {
		assertEquals("x", new String(ctx.encrypted(ctx.compact("x".getBytes(UTF_8))), UTF_8));
	}
}
