/*
 * Tests that wrap a mocked ciphering service in PrefetchingPrescriptionService and check both the
 * prescriber and executor list requests. Each test stubs target.list for one request type, calls
 * service.list, then streams the returned partial result. The tests check that the wrapper keeps
 * the target's items and flags, reads each item's prescriptionContent exactly once and reuses that
 * value, and raises a decryption failure only for the failing item. They also check that the
 * wrapper reads items concurrently and that its result can be streamed twice. The latch field ties
 * together the two mock answers in each parallel test.
 */
package be.jalnevia.api.prescription;

import be.jalnevia.api.PrefetchingPrescriptionService;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionService;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.prescriber.ListPrescriptions;
import be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple;
import be.jalnevia.api.series.PartialResult;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import java8.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class PrefetchingPrescriptionServiceTest {

  /**
   * JUnit Jupiter creates a new test instance per test method by default, so each test gets a
   * fresh mock and a fresh service bound to it.
   */
  private PrescriptionService.Ciphering.Simplified target = mock(PrescriptionService.Ciphering.Simplified.class);
  private PrefetchingPrescriptionService service = new PrefetchingPrescriptionService(target);

  @Test
  public void listAsPrescriper_returnsResponseFromTarget() {
    // The inner partial result is marked hasMore and the wrap is marked hasHidden, so the test can
    // check that both flags pass through the prefetching wrapper unchanged.
    when(target.list(any(ListPrescriptions.class))).thenReturn(Simple.wrap(PartialResult.Simple.of(
        ListPrescriptions.Response.PlainText.Simple.response(Prescription.RID.prescriptionID("-")).content("t")
    ).hasMore(true)).hasHidden(true));
    ListPrescriptions.PartialResult<ListPrescriptions.Response.PlainText>
        response = service.list(new ListPrescriptions());
    // Maps each response to its content string, so the single stubbed item must come out as ["t"].
    assertEquals(Arrays.asList("t"), response.map(toPrescriptionContent()).stream().collect(Collectors.<String>toList()));
    assertTrue(response.hasMore());
    assertTrue(response.hasHidden());
  }

  @Test
  public void listAsPrescriber_prefetchesTreatment() {
    final ListPrescriptions.Response.PlainText item = mock(ListPrescriptions.Response.PlainText.class);
    when(target.list(any(ListPrescriptions.class))).thenReturn(
        Simple.wrap(PartialResult.Simple.<ListPrescriptions.Response.PlainText>of(item))
    );
    // Collecting forces the stream; verify without a count means times(1), so the content must
    // have been read exactly once.
    service.list(new ListPrescriptions()).stream().collect(Collectors.toList());
    verify(item).prescriptionContent();
  }

  @Test
  public void listAsPrescriber_prefetchesTreatment_throwsUndecipherableExceptions() {
    ListPrescriptions.Response.PlainText x = mock(ListPrescriptions.Response.PlainText.class);
    ListPrescriptions.Response.PlainText y = mock(ListPrescriptions.Response.PlainText.class);
    ListPrescriptions.Response.PlainText z = mock(ListPrescriptions.Response.PlainText.class);
    when(target.list(any(ListPrescriptions.class))).thenReturn(
        Simple.wrap(PartialResult.Simple.<ListPrescriptions.Response.PlainText>of(x, y, z))
    );
    when(x.prescriptionContent()).thenReturn("a");
    // Mockito creates the exception from the class, so every call on y throws.
    when(y.prescriptionContent()).thenThrow(Cipher.Undecipherable.class);
    when(z.prescriptionContent()).thenReturn("c");
    // The list call itself must not throw even though y's content fails.
    final ListPrescriptions.PartialResult<ListPrescriptions.Response.PlainText> response =
        service.list(new ListPrescriptions());
    // Items before and after the failing one still give their content, so one undecipherable item
    // does not spoil the rest.
    assertEquals("a", response.stream().findFirst().map(toPrescriptionContent()).get());
    assertEquals("c", response.stream().skip(2).findFirst().map(toPrescriptionContent()).get());
    assertThrows(Cipher.Undecipherable.class, new Executable() {
      @Override
      public void execute() throws Throwable {
        // skip(1) selects y; the stored failure must be rethrown when its content is read from the
        // result.
        response.stream().skip(1).findFirst().map(toPrescriptionContent()).get();
      }
    });
  }

  @Test
  public void listAsPrescriber_cachesTreatment() {
    ListPrescriptions.Response.PlainText item = mock(ListPrescriptions.Response.PlainText.class);
    when(target.list(any(ListPrescriptions.class))).thenReturn(
        Simple.wrap(PartialResult.Simple.<ListPrescriptions.Response.PlainText>of(item))
    );
    // A first read returns "x" and any later read returns "-". Getting ["x"] therefore shows that
    // the content is read once and the cached value is reused.
    when(item.prescriptionContent()).thenReturn("x", "-");
    assertEquals(Arrays.asList("x"), service.list(new ListPrescriptions())
        .map(toPrescriptionContent()).stream().collect(Collectors.<String>toList()));
  }

  @Test
  public void listAsPrescriber_prefetchesTreatmentInParallel() {
    final ListPrescriptions.Response.PlainText slow = mock(ListPrescriptions.Response.PlainText.class);
    final ListPrescriptions.Response.PlainText fast = mock(ListPrescriptions.Response.PlainText.class);
    when(target.list(any(ListPrescriptions.class))).thenReturn(
        Simple.wrap(PartialResult.Simple.<ListPrescriptions.Response.PlainText>of(slow, fast))
    );
    // slow blocks until the latch, which starts at 1, is counted down by fast. If contents were
    // read one after another with slow first, await would never return and the test would hang
    // rather than fail. It only finishes when both reads run at the same time.
    when(slow.prescriptionContent()).thenAnswer(new Answer<Object>() {
      @Override
      public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        latch.await();
        return "-";
      }
    });
    when(fast.prescriptionContent()).thenAnswer(new Answer<Object>() {
      @Override
      public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        latch.countDown();
        return "-";
      }
    });
    // Collecting waits until both items have been read, which needs fast's countDown to release
    // slow.
    service.list(new ListPrescriptions()).stream().collect(Collectors.toList());
  }

  @Test
  public void listAsPrescriber_streamMultipleTimes() {
    // An empty result is enough here, because the test only checks that streaming twice raises no
    // exception.
    when(target.list(any(ListPrescriptions.class))).thenReturn(
        Simple.wrap(PartialResult.Simple.<ListPrescriptions.Response.PlainText>empty())
    );
    PartialResult<ListPrescriptions.Response.PlainText> result = service.list(new ListPrescriptions());
    // The second stream call must work like the first, so the wrapper's result cannot be usable
    // only once.
    result.stream().collect(Collectors.toList());
    result.stream().collect(Collectors.toList());
  }

  @Test
  public void listAsExecutor_returnsResponseFromTarget() {
    // Unlike the prescriber case, the executor stub returns a bare PartialResult with no
    // Simple.wrap and no hidden flag.
    when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class))).thenReturn(PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>of(
        be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Simple.response(Prescription.RID.prescriptionID("-")).prescriptionContent("t")
    ));
    assertEquals(Arrays.asList("t"), service.list(new be.jalnevia.api.executor.ListPrescriptions())
        .map(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.Simple.toContent()).stream().collect(Collectors.<String>toList()));
  }

  @Test
  public void listAsExecutor_prefetchesTreatment() {
    final be.jalnevia.api.executor.ListPrescriptions.Response.PlainText item = mock(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.class);
    when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class))).thenReturn(
        PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>of(item)
    );
    service.list(new be.jalnevia.api.executor.ListPrescriptions()).stream().collect(Collectors.toList());
    // Same exactly-once check as the prescriber case: collecting must have triggered one content
    // read.
    verify(item).prescriptionContent();
  }

  @Test
  public void listAsExecutor_cachesTreatment() {
    be.jalnevia.api.executor.ListPrescriptions.Response.PlainText item = mock(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.class);
    when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class))).thenReturn(
        PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>of(item)
    );
    when(item.prescriptionContent()).thenReturn("x", "-");
    assertEquals(Arrays.asList("x"), service.list(new be.jalnevia.api.executor.ListPrescriptions())
        .map(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.Simple.toContent()).stream().collect(Collectors.<String>toList()));
  }

  /**
   * Instance field shared by the anonymous answers in both parallel tests; each test instance
   * starts with its own latch at count 1.
   */
  private CountDownLatch latch = new CountDownLatch(1);

  static CountDownLatch latch(PrefetchingPrescriptionServiceTest test) { return test.latch; }
  @Test
  public void listAsExecutor_prefetchesTreatmentInParallel() {
    final be.jalnevia.api.executor.ListPrescriptions.Response.PlainText slow = mock(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.class);
    final be.jalnevia.api.executor.ListPrescriptions.Response.PlainText fast = mock(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.class);
    when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class))).thenReturn(
        PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>of(slow, fast)
    );
    // Same latch handshake as the prescriber parallel test: slow only returns once fast has run at
    // the same time.
    when(slow.prescriptionContent()).thenAnswer(new Answer<Object>() {
      @Override
      public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        latch.await();
        return "-";
      }
    });
    when(fast.prescriptionContent()).thenAnswer(new Answer<Object>() {
      @Override
      public Object answer(InvocationOnMock invocationOnMock) throws Throwable {
        latch.countDown();
        return "-";
      }
    });
    service.list(new be.jalnevia.api.executor.ListPrescriptions()).stream().collect(Collectors.toList());
  }

  @Test
  public void listAsExecutor_streamMultipleTimes() {
    when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class))).thenReturn(
        PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>empty()
    );
    PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> result = service.list(new be.jalnevia.api.executor.ListPrescriptions());
    result.stream().collect(Collectors.toList());
    result.stream().collect(Collectors.toList());
  }

}
