/*
 * Mockito answer that makes the stubbed call wait on the test's shared latch before returning "-".
 */
package be.jalnevia.api.prescription;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

class AwaitSecondAnswer
implements Answer<Object> {
    final PrefetchingPrescriptionServiceTest test;

    AwaitSecondAnswer(PrefetchingPrescriptionServiceTest test) {
        this.test = test;
    }

    public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        // The wait is unbounded; only a countDown on the same latch releases it.
        PrefetchingPrescriptionServiceTest.latch(test).await();
        return "-";
    }
}
