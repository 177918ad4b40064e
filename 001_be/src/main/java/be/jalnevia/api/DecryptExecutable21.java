package be.jalnevia.api;

import org.junit.jupiter.api.function.Executable;

class DecryptExecutable21
implements Executable {
    final AbstractPrescriptionContentCipheringTest$21 outer;

    DecryptExecutable21(AbstractPrescriptionContentCipheringTest$21 outer) {
        this.outer = outer;
    }

    /**
     * Wraps decrypt for a JUnit assertion; any exception from decrypt propagates unchanged.
     */
    public void execute() throws Throwable {
        outer.val$encrypted.decrypt();
    }
}
