/*
 * Runs one prescription content through the library in memory. A doctor-owned key store makes a
 * fresh AES key and encrypts the text, and the timestamping context compacts the ciphertext. Then,
 * with the store's owner switched to a pharmacy, the compacted bytes are rebuilt as timestamped
 * content and decrypted. The cipher, key store and context are shared by both halves, so the
 * decrypting side finds the key that the encrypting side created.
 */
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.PrescriberType;
import be.jalnevia.api.timestamping.SimpleTimestampingContext;

import java.nio.charset.StandardCharsets;

/**
 * A prescriber encrypts a prescription's content, the timestamping context compacts it, and an
 * executor decrypts it.
 */
public class PrescriptionExample {
    public static void main(String[] args) {
        AESCipher cipher = new AESCipher();
        // The store takes the cipher's spec, so the keys it generates are 128-bit AES keys that
        // the cipher accepts.
        InmemKeyDB keys = new InmemKeyDB(cipher.toSpec());
        SimpleTimestampingContext context = new SimpleTimestampingContext();
        PrescriptionContent.Factory contents = new PrescriptionContent.Factory(new Message.Factory(cipher, context), keys);

        // The owner is set before encrypting; the key store's create and find never read this
        // field.
        keys.owner = Prescriber.Simple.prescriber(PrescriberType.DOCTOR, Prescriber.ID.prescriberID("dr-1"));
        PrescriptionContent.Encrypted encrypted = contents
                .create("Amoxicillin 500 mg, 3 times a day for 7 days".getBytes(StandardCharsets.UTF_8))
                .encrypt(Patient.ID.patientID("patient-1"), Prescription.Type.prescriptionType("P0"));
        byte[] compacted = context.compact(encrypted.bytes());

        // Only the owner field changes, and the key map stays the same, so the pharmacy still
        // finds the doctor's key.
        keys.owner = Executor.ID.executorId("pharmacy-1");
        // The timestamped message first tries to take the ciphertext back out of the context's
        // framing and falls back to the bytes as they are.
        byte[] plain = contents.timestamped(compacted, encrypted.key()).decrypt().bytes();
        System.out.println("Executor read: " + new String(plain, StandardCharsets.UTF_8));
    }
}
