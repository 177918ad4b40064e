package be.jalnevia.api.constraints;

/**
 * Thrown for a report that holds violations; carries that report.
 */
public class Rejected extends RuntimeException {
    private final transient ValidationReport report;

    public Rejected(ValidationReport report) {
        this.report = report;
    }

    public ValidationReport report() {
        return report;
    }
}
