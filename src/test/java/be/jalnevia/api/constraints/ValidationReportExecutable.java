/*
 * JUnit Executable that asks the test's validation report to throw if it was rejected.
 */
package be.jalnevia.api.constraints;

import org.junit.jupiter.api.function.Executable;

class ValidationReportExecutable
implements Executable {
    final ValidationReportTest test;

    ValidationReportExecutable(ValidationReportTest test) {
        this.test = test;
    }

    /**
     * Passes only if ifRejectedThrow returns normally.
     */
    public void execute() throws Throwable {
        ValidationReportTest.report(test).ifRejectedThrow();
    }
}
