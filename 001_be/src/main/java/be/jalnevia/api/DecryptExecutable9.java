package be.jalnevia.api;

import org.junit.jupiter.api.function.Executable;

class DecryptExecutable9
implements Executable {
    final AbstractPrescriptionContentCipheringTest$9 outer;

    DecryptExecutable9(AbstractPrescriptionContentCipheringTest$9 outer) {
        this.outer = outer;
    }

    /**
     * Exceptions from decrypt propagate unchanged to the JUnit assertion running this.
     */
    public void execute() throws Throwable {
        outer.val$encrypted.decrypt();
    }
}
