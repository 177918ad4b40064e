/*
 * JUnit Executable that runs the test context's encrypted call on a small fixed input so the test
 * can assert on what it throws.
 */
package be.jalnevia.api.timestamping;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.function.Executable;

class SimpleTimestampingContextExecutable
implements Executable {
    final SimpleTimestampingContextTest test;

    SimpleTimestampingContextExecutable(SimpleTimestampingContextTest test) {
        this.test = test;
    }

    public void execute() throws Throwable {
        // The input is the single UTF-8 byte of "x", and the return value is ignored.
        SimpleTimestampingContextTest.ctx(test).encrypted("x".getBytes(StandardCharsets.UTF_8));
    }
}
