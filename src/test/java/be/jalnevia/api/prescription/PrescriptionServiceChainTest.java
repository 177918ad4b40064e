/*
 * Joins a prefetching service over a ciphering service over a mocked remote one, then lists
 * prescriptions as an executor. The mock returns two encrypted entries: one whose content
 * decrypts, and one that points at an unknown key. The test checks that listing succeeds and that
 * the error appears only when the bad entry's content is read, so one undecipherable entry does
 * not spoil the others.
 */
package be.jalnevia.api.prescription;

import static be.jalnevia.api.Prescription.RID.prescriptionID;
import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import be.jalnevia.api.CipheringPrescriptionService;
import be.jalnevia.api.PrefetchingPrescriptionService;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.PrescriptionService;
import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.ListPrescriptions;
import be.jalnevia.api.series.PartialResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import java8.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A prefetching service over a ciphering service over the remote one, as a caller joins them.
 */
public class PrescriptionServiceChainTest {
    private final AESCipher cipher = new AESCipher();
    private final InmemKeyDB keys = new InmemKeyDB(cipher.toSpec());
    /**
     * One key store backs both the encryption here and the decryption in the ciphering service, so
     * entry a's key is found.
     */
    private final PrescriptionContent.Factory factory = new PrescriptionContent.Factory(new Message.Factory(cipher, null), keys);
    private final PrescriptionService.Simplified remote = mock(PrescriptionService.Simplified.class);
    private final PrescriptionService.Ciphering.Simplified service =
            new PrefetchingPrescriptionService(new CipheringPrescriptionService(remote, factory));

    @Test
    public void executorLists_plainText_andFailsOnlyOnUndecipherableEntry() throws IOException {
        // The plain text is gzip-compressed before encryption; getting back "t" shows the chain
        // unpacks it after decrypting.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write("t".getBytes(StandardCharsets.UTF_8));
        }
        PrescriptionContent.Encrypted content = factory.create(gzipped.toByteArray()).encrypt(patientID("-"), prescriptionType("-"));
        // Entry b reuses entry a's bytes under an unknown key ID, so for b only the key lookup
        // fails.
        when(remote.list(any(ListPrescriptions.class))).thenReturn(PartialResult.Simple.<ListPrescriptions.Response.Encrypted>of(
                ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("a")).prescriptionContent(content),
                ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("b"))
                        .prescriptionContent(factory.create(content.bytes(), Message.Cipher.Key.ID.keyID("unknown")))));

        // Listing does not throw here, although entry b cannot be deciphered.
        final PartialResult<ListPrescriptions.Response.PlainText> result = service.list(new ListPrescriptions());

        // limit(1) keeps the stream off entry b, so only entry a's content is read and mapped.
        assertEquals(asList("t"), result.stream().limit(1).map(ListPrescriptions.Response.PlainText.Simple.toContent()).collect(Collectors.<String>toList()));
        // Reading entry b's content is what throws, which ties the failure to that single entry
        // rather than to the list.
        assertThrows(Cipher.Undecipherable.class, () -> result.stream().skip(1).findFirst().get().prescriptionContent());
    }
}
