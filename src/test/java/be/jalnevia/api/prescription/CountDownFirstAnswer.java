package be.jalnevia.api.prescription;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

class CountDownFirstAnswer
implements Answer<Object> {
    final PrefetchingPrescriptionServiceTest test;

    CountDownFirstAnswer(PrefetchingPrescriptionServiceTest test) {
        this.test = test;
    }

    public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        // Counts down through latch, the accessor the await answers also use; always returns
        // "-".
        PrefetchingPrescriptionServiceTest.latch(test).countDown();
        return "-";
    }
}
