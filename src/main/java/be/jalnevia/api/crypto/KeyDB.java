package be.jalnevia.api.crypto;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.patient.Patient;

/**
 * Where the keys of prescription contents are made and found again.
 */
public interface KeyDB {
    /**
     * A new key for the content of a prescription of that type for that patient.
     */
    Message.Cipher.Key create(Patient.ID patient, Prescription.Type type);

    /**
     * @throws Cipher.Undecipherable when the store holds no key under that ID
     */
    Message.Cipher.Key find(Message.Cipher.Key.ID id);
}
