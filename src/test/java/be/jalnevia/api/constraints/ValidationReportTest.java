/*
 * Tests ValidationReport.Simple: violations added through violations(...) stream back in the order
 * given, and ifRejectedThrow hands back the report while it holds no violation but throws Rejected
 * once one is present. The report returned by ifRejectedThrow also offers orElse, which here runs
 * a Runnable, calls a Supplier and returns the Supplier's value. Each test starts from an empty
 * report held in an instance field.
 */
package be.jalnevia.api.constraints;

import static be.jalnevia.api.constraints.Violation.Simple.toViolation;
import static be.jalnevia.api.constraints.Violation.Simple.violation;
import static java.util.Arrays.asList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java8.util.function.Supplier;
import java8.util.stream.Collectors;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class ValidationReportTest {
    /**
     * JUnit Jupiter builds a new test instance for each test method by default, so every test sees
     * a report with no violations.
     */
    private final ValidationReport.Simple report = new ValidationReport.Simple();

    /**
     * Package-private static accessor that returns the report held by the given test instance.
     */
    static ValidationReport.Simple report(ValidationReportTest test) { return test.report; }
    
    /**
     * The expected list fixes the order: violations must come out of stream() in the order they
     * were passed in, each mapped back to its text by toViolation().
     */
    @Test
    public void stream() {
        // arrange
        report.violations(violation("x"), violation("y"), violation("z"));
        
        // act
        Assertions.assertEquals(asList("x", "y", "z"),
                report.stream().map(toViolation()).collect(Collectors.toList()));
    }
    
    /**
     * With no violations added, ifRejectedThrow must not throw and must return a value equal to
     * the report it was called on.
     */
    @Test
    public void ifRejectedThrow_returnsReport_ifNotRejected() {
        // act
        Assertions.assertEquals(report, report.ifRejectedThrow());
    }
    
    @Test
    public void ifRejectedThrow() {
        // arrange
        report.violations(violation("-"));
        
        // act
        Assertions.assertThrows(Rejected.class, new Executable() {
            @Override
            public void execute() throws Throwable {
                report.ifRejectedThrow();
            }
        });
    }
    
    /**
     * Assertions.fail is reached only if ifRejectedThrow returns normally; a Rejected exception
     * skips it and lands in the catch block.
     */
    @Test
    public void ifRejectedThrow_exposesReport() {
        // arrange
        try {
            report.violations(violation("-"));
            
            // act
            report.ifRejectedThrow();
            
            // assert
            Assertions.fail();
        }
        catch(Rejected e) {
            // The exception carries the report that raised it, so a caller can read the violations
            // from it.
            Assertions.assertEquals(report, e.report());
        }
    }
    
    /**
     * An empty report goes through ifRejectedThrow, and orElse must then run the Runnable exactly
     * once.
     */
    @Test
    public void executeTask_ifNotRejected() {
        // arrange
        Runnable task = mock(Runnable.class);
        
        // act
        report.ifRejectedThrow().orElse(task);
        
        // assert
        verify(task).run();
    }
    
    @Test
    @SuppressWarnings("unchecked")
    public void executeSupplier_ifNotRejected() {
        // arrange
        Supplier<String> task = mock(Supplier.class);
        
        // act
        report.ifRejectedThrow().orElse(task);
        
        // assert
        verify(task).get();
    }
    
    /**
     * orElse with a Supplier returns what the supplier produced, here "x".
     */
    @Test
    public void returnValueFromSupplier_ifNotRejected() {
        // act
        Assertions.assertEquals("x", report.ifRejectedThrow().orElse(new Supplier<String>() {
            @Override
            public String get() { return "x"; }
        }));
    }
}
