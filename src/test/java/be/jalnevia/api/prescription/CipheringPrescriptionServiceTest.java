/*
 * Tests CipheringPrescriptionService, which sits in front of a mocked
 * PrescriptionService.Simplified: on add it encrypts the plain-text content before forwarding the
 * request, and on add, get and both list variants it decrypts the encrypted content the target
 * returns. A real AESCipher and an in-memory key registry back one PrescriptionContent.Factory
 * that both the service and the test helpers use. Content the helpers encrypt can therefore be
 * decrypted by the service, and content the service encrypts can be read back by the helpers. The
 * helpers gzip-compress text before encrypting and gunzip after decrypting, so the tests expect
 * the service's ciphertext to wrap gzip data. Mockito captors take the request the service
 * forwards, and default stubs give both list overloads an empty result.
 */
package be.jalnevia.api.prescription;

import static be.jalnevia.api.Prescription.RID.prescriptionID;
import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.crypto.Message.Cipher.Key.ID.keyID;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import be.jalnevia.api.CipheringPrescriptionService;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.PrescriptionService;
import be.jalnevia.api.Registered;
import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.ListPrescriptions;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.prescriber.GetPrescription;
import be.jalnevia.api.prescriber.PrescriberType;
import be.jalnevia.api.series.PartialResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

public class CipheringPrescriptionServiceTest {
    private AESCipher cipher = new AESCipher();
    /**
     * The registry is built from the cipher's own spec, so keys it provides fit the same
     * AESCipher.
     */
    private InmemKeyDB keyRegistry = new InmemKeyDB(cipher.toSpec());
    /**
     * This factory is shared by the service and by the treatment helpers below, which is what lets
     * a test encrypt on one side and decrypt on the other.
     */
    private PrescriptionContent.Factory factory = new PrescriptionContent.Factory(
                new Message.Factory(cipher, null),
                keyRegistry);
    
    /**
     * Unstubbed methods of this mock return null, so tests stub add, get or list whenever they
     * read the service's result.
     */
    private PrescriptionService.Simplified target = mock(PrescriptionService.Simplified.class);
    private CipheringPrescriptionService service = new CipheringPrescriptionService(target, factory);
    
    @BeforeEach
    public void setup() {
        // Before each test the registry owner is set to a doctor prescriber with ID "-", and the
        // list stubs are registered again.
        keyRegistry.owner = prescriber(PrescriberType.DOCTOR, prescriberID("-"));
        mockDefaultBehaviors();
    }

    /**
     * Stubs both list overloads to return an empty PartialResult. A supplier is passed rather than
     * a stream, since a java8 stream can be consumed only once.
     */
    private void mockDefaultBehaviors() {
        when(target.list(any(ListPrescriptions.class)))
            .thenReturn(PartialResult.Simple.of(new Supplier<Stream<ListPrescriptions.Response.Encrypted>>() {
                @Override
                public Stream<ListPrescriptions.Response.Encrypted> get() {
                    return StreamSupport.stream(Collections.<ListPrescriptions.Response.Encrypted>emptyList()); 
                }}));
        // The prescriber ListPrescriptions is written out in full because the simple name is taken
        // by the executor variant's import; its result is the generic PartialResult wrapped in the
        // prescriber-specific type.
        when(target.list(
                any(be.jalnevia.api.prescriber.ListPrescriptions.class)))
            .thenReturn(be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                    PartialResult.Simple.<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>of(new Supplier<Stream<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>>() {
                    @Override
                    public Stream<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> get() {
                        return StreamSupport.stream(Collections.<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>emptyList()); 
                    }})));
    }

    /**
     * A request whose content is null must be forwarded with neither encrypted content nor an
     * encryption key ID, meaning nothing is encrypted.
     */
    @Test
    public void add_acceptsNullTreatment() {
        // arrange
        service.add(addRequest(null));
        
        // act
        @SuppressWarnings("unchecked")
        ArgumentCaptor<CreatePrescription<Prescription.Encrypted.Specification>> args = ArgumentCaptor.forClass(CreatePrescription.class);
        // The captor takes the request the service forwarded to the target.
        verify(target).add(args.capture());
        
        // assert
        assertNull(args.getValue().customizations.encryptedContent);
        assertNull(args.getValue().customizations.encryptionKeyId);
    }
    
    /**
     * The forwarded content is decrypted, gunzipped and decoded through treatment(spec), which
     * must give back the original "t".
     */
    @Test
    public void add_enciphersTreatment() {
        // arrange
        service.add(addRequest("t"));
        
        // act
        @SuppressWarnings("unchecked")
        ArgumentCaptor<CreatePrescription<Prescription.Encrypted.Specification>> args = ArgumentCaptor.forClass(CreatePrescription.class);
        verify(target).add(args.capture());
        
        // assert
        assertEquals("t", treatment(args.getValue().customizations));
    }
    
    /**
     * The response is built from content the test encrypted itself, with the key ID stored as its
     * string form. The service must turn it back into "t".
     */
    @Test
    public void add_deciphersResponseFromTarget() {
        // arrange
        PrescriptionContent.Encrypted encipheredPrescription = treatment("t");
        Prescription.Encrypted.Simple response = new Prescription.Encrypted.Simple();
        response.setEncryptedContent(encipheredPrescription.bytes());
        response.setEncryptionKey(encipheredPrescription.key().toString());
        when(target.add(any(CreatePrescription.class))).thenReturn(response);
        
        // act
        Prescription.PlainText prescription = service.add(addRequest());
        
        // assert
        assertEquals("t", prescription.content());
    }
    
    @Test
    public void listAsPrescriber_delegatesToTarget() {
        // arrange
        be.jalnevia.api.prescriber.ListPrescriptions request = mock(be.jalnevia.api.prescriber.ListPrescriptions.class);
        
        // act
        service.list(request);
        
        // assert
        verify(target).list(request);
    }
    
    /**
     * The prescriber list keeps each entry's prescription ID, compared against the target's
     * result, and replaces the encrypted content with its decrypted text.
     */
    @Test
    public void listAsPrescriber_returnsResponseFromTarget() {
        // arrange
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> targetResponse = be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                PartialResult.Simple.of(be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p"))
                            .prescriptionContent(treatment("t"))));
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class))).thenReturn(targetResponse);
        
        // act
        PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> response = service.list(mock(be.jalnevia.api.prescriber.ListPrescriptions.class));

        // assert
        assertEquals(
                targetResponse.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()),
                response.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()));
        assertEquals(
                asList("t"),
                response.stream().map(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(Collectors.toList()));
    }
    
    /**
     * An entry that has a key but no content bytes comes out as an empty string, not null. This
     * differs from get, which gives null when a field is missing.
     */
    @Test
    public void listAsPrescriber_returnsResponseFromTarget_withoutContent() {
        // arrange
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> targetResponse = be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                PartialResult.Simple.of(be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p"))
                            .prescriptionContent(emptyTreatment())));
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class))).thenReturn(targetResponse);
        
        // act
        PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> response = service.list(mock(be.jalnevia.api.prescriber.ListPrescriptions.class));

        // assert
        assertEquals(
                targetResponse.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()),
                response.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()));
        assertEquals(
                asList(""),
                response.stream().map(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(Collectors.toList()));
    }
    
    /**
     * Same delegation check for the executor's ListPrescriptions overload; the mock request must
     * reach the target unchanged.
     */
    @Test
    public void listAsExecutor_delegatesToTarget() {
        // arrange
        ListPrescriptions request = mock(ListPrescriptions.class);
        
        // act
        service.list(request);
        
        // assert
        verify(target).list(request);
    }
    
    /**
     * The executor result is read through toContent() rather than the prescriber's
     * toPrescriptionContent(), but it must also keep the ID and decrypt "t".
     */
    @Test
    public void listAsExecutor_returnsResponseFromTarget() {
        // arrange
        PartialResult<ListPrescriptions.Response.Encrypted> targetResponse = PartialResult.Simple.of(ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p"))
                    .prescriptionContent(treatment("t")));
        when(target.list(any(ListPrescriptions.class))).thenReturn(targetResponse);
        
        // act
        PartialResult<ListPrescriptions.Response.PlainText> response = service.list(mock(ListPrescriptions.class));

        // assert
        assertEquals(
                targetResponse.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()),
                response.stream().map(Registered.Simple.toRID()).collect(Collectors.toList()));
        assertEquals(
                asList("t"),
                response.stream().map(ListPrescriptions.Response.PlainText.Simple.toContent()).collect(Collectors.toList()));
    }
    
    /**
     * The service must pass the prescriber GetPrescription request through to the target's get.
     */
    @Test
    public void get_delegatesToTarget() {
        // arrange
        GetPrescription request = mock(GetPrescription.class);
        
        // act
        service.get(request);
        
        // assert
        verify(target).get(request);
    }
    
    @Test
    public void getAsPrescriber_returnsPlainPrescription() {
        // arrange
        PrescriptionContent.Encrypted encipheredPrescription = treatment("t");
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptedContent(encipheredPrescription.bytes());
        prescription.setEncryptionKey(encipheredPrescription.key().toString());
        when(target.get(any(GetPrescription.class))).thenReturn(prescription);
        
        // act
        Prescription.PlainText response = service.get(mock(GetPrescription.class));
        
        // assert
        assertEquals("t", response.content());
    }
    
    /**
     * Encrypted bytes with no key set must yield null content rather than an exception.
     */
    @Test
    public void getAsPrescriber_returnsPrescription_withoutEncryptionKey() {
        // arrange
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptedContent(treatment("t").bytes());
        when(target.get(any(GetPrescription.class))).thenReturn(prescription);
        
        // act
        Prescription.PlainText response = service.get(mock(GetPrescription.class));
        
        // assert
        assertNull(response.content());
    }
    
    /**
     * The key string "-" was never produced by the registry, yet with no content bytes the result
     * is simply null content.
     */
    @Test
    public void getAsPrescriber_returnsPrescription_withoutEncryptedContent() {
        // arrange
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptionKey("-");
        when(target.get(any(GetPrescription.class))).thenReturn(prescription);
        
        // act
        Prescription.PlainText response = service.get(mock(GetPrescription.class));
        
        // assert
        assertNull(response.content());
    }
    
    /**
     * Same round trip as the prescriber case, through the executor GetPrescription overload.
     */
    @Test
    public void getAsExecutor_returnsPlainPrescription() {
        // arrange
        PrescriptionContent.Encrypted encipheredPrescription = treatment("t");
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptedContent(encipheredPrescription.bytes());
        prescription.setEncryptionKey(encipheredPrescription.key().toString());
        when(target.get(any(be.jalnevia.api.executor.GetPrescription.class))).thenReturn(prescription);
        
        // act
        Prescription.PlainText response = service.get(mock(be.jalnevia.api.executor.GetPrescription.class));
        
        // assert
        assertEquals("t", response.content());
    }

    /**
     * Builds encrypted content the way the service is expected to: UTF-8 bytes, then gzip, then
     * encryption for patient "-" and prescription type "-".
     */
    private PrescriptionContent.Encrypted treatment(String treatment) {
        return factory
                .create(compress(treatment.getBytes(StandardCharsets.UTF_8)))
                    .encrypt(patientID("-"), prescriptionType("-"));
    }

    /**
     * Takes the key from a real encryption of "-", then builds content with null bytes under that
     * key, giving an entry that has a key but no payload.
     */
    private PrescriptionContent.Encrypted emptyTreatment() {
        PrescriptionContent.Encrypted encryptedTreatment = treatment("-");
        return factory.create(null, encryptedTreatment.key());
    }

    /**
     * The treatment may be null to model a prescription without content; the patient ID is always
     * "-".
     */
    private CreatePrescription addRequest(String treatment) {
        Prescription.PlainText.Specification spec = new Prescription.PlainText.Specification();
        spec.content = treatment;
        spec.patient = new Patient.Simple(patientID("-"));
        return new CreatePrescription(spec);
    }
    private CreatePrescription addRequest() { return addRequest("-"); }

    /**
     * Reverses treatment(String) on what the service forwarded: the bytes and key ID go back
     * through the shared factory, then decrypt, gunzip and UTF-8 decoding.
     */
    private String treatment(Prescription.Encrypted.Specification prescription) {
        return new String(decompress(factory.create(prescription.encryptedContent, keyID(prescription.encryptionKeyId))
                    .decrypt()
                    .bytes()), StandardCharsets.UTF_8);
    }

    private byte[] compress(byte[] bytes) {
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // the gzip stream must be closed before reading the buffer so the trailer is written
            try(GZIPOutputStream out = new GZIPOutputStream(baos)) {
                out.write(bytes);
            }
            return baos.toByteArray();
        } catch(IOException ex) {
            // IOException is rethrown unchecked so that test helpers need no throws clause.
            throw new RuntimeException(ex);
        }
    }
    private byte[] decompress(byte[] gzip) {
        try(ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            byte[] buffer = new byte[1024];
            int n;
            // GZIPInputStream.read returns -1 at the end of the data, which ends the loop; each
            // pass copies at most 1024 bytes.
            while((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
