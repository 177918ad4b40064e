/*
 * Tests encrypting and decrypting prescription content with AES, through a factory that holds an
 * in-memory key store and a timestamping context. Each test encrypts a fixed text for placeholder
 * patient and type IDs, then decrypts through create or timestamped with the key that encryption
 * recorded, checking both the failures and a successful round trip.
 */
package be.jalnevia.api;

import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.crypto.Message.Cipher.Key.ID.keyID;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.timestamping.SimpleTimestampingContext;

import org.junit.jupiter.api.Test;

public class PrescriptionContentCipheringTest {
    private final AESCipher cipher = new AESCipher();
    private final PrescriptionContent.Factory factory = new PrescriptionContent.Factory(
            new Message.Factory(cipher, new SimpleTimestampingContext()), new InmemKeyDB(cipher.toSpec()));

    private PrescriptionContent.Encrypted encrypted() {
        return factory.create("Hello World!".getBytes(UTF_8)).encrypt(patientID("-"), prescriptionType("-"));
    }

    @Test
    public void decrypt_failsWithUnknownKeyOrAlteredBytes() {
        final PrescriptionContent.Encrypted encrypted = encrypted();
        final byte[] altered = encrypted.bytes().clone();
        // Flips the lowest bit of the last byte; this small change is enough to make each of the
        // two decrypt calls below throw.
        altered[altered.length - 1] ^= 1;
        // This key ID is not in the in-memory store, so decryption has no key to use even though
        // the bytes are intact.
        assertThrows(Cipher.Undecipherable.class, () -> factory.create(encrypted.bytes(), keyID("unknown")).decrypt());
        assertThrows(Cipher.Undecipherable.class, () -> factory.create(altered, encrypted.key()).decrypt());
        assertThrows(Cipher.Undecipherable.class, () -> factory.timestamped(altered, encrypted.key()).decrypt());
    }

    /**
     * Legacy bytes that happen to start with the context's marker still decrypt as they are.
     */
    @Test
    public void decryptTimestamped_legacyBytesStartingWithMarker() {
        PrescriptionContent.Encrypted encrypted = encrypted();
        // Each call encrypts anew, and the loop keeps encrypting until the output's first byte is
        // 'M'; it ends only if encryptions differ from one another.
        while (encrypted.bytes()[0] != 'M') {
            encrypted = encrypted();
        }
        assertEquals("Hello World!", new String(factory.timestamped(encrypted.bytes(), encrypted.key()).decrypt().bytes(), UTF_8));
    }
}
