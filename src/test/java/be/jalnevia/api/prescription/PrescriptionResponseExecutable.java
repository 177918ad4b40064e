/*
 * JUnit Executable that converts the second element of a partial prescription result to
 * prescription content, so assertions can check whether that step throws.
 */
package be.jalnevia.api.prescription;

import be.jalnevia.api.prescriber.ListPrescriptions;

import org.junit.jupiter.api.function.Executable;

class PrescriptionResponseExecutable
implements Executable {
    final ListPrescriptions.PartialResult response;
    final PrefetchingPrescriptionServiceTest test;

    PrescriptionResponseExecutable(PrefetchingPrescriptionServiceTest test, ListPrescriptions.PartialResult res) {
        this.test = test;
        response = res;
    }

    public void execute() throws Throwable {
        // skip(1) plus findFirst picks the second element; with one element the Optional is empty
        // and get throws NoSuchElementException.
        response.stream().skip(1L).findFirst()
                .map(ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).get();
    }
}
