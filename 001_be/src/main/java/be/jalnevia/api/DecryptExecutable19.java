package be.jalnevia.api;

import org.junit.jupiter.api.function.Executable;

class DecryptExecutable19
implements Executable {
    final AbstractPrescriptionContentCipheringTest$19 outer;

    DecryptExecutable19(AbstractPrescriptionContentCipheringTest$19 outer) {
        this.outer = outer;
    }

    /**
     * Lets a JUnit assertion observe whatever decrypt throws, since exceptions propagate
     * unchanged.
     */
    public void execute() throws Throwable {
        outer.val$encrypted.decrypt();
    }
}
