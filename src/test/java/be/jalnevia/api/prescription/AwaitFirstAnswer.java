/*
 * Mockito answer that blocks the stubbed call on the test's latch and then returns "-".
 */
package be.jalnevia.api.prescription;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

class AwaitFirstAnswer
implements Answer<Object> {
    final PrefetchingPrescriptionServiceTest test;

    AwaitFirstAnswer(PrefetchingPrescriptionServiceTest test) {
        this.test = test;
    }

    public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        // await has no timeout, so this blocks until another thread counts the latch down.
        PrefetchingPrescriptionServiceTest.latch(test).await();
        return "-";
    }
}
