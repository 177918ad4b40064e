/*
 * Tests that prescription content encrypted under a prescriber owner can be decrypted under an
 * executor owner once it is wrapped by factory.timestamped. Each test encrypts "Hello World!" with
 * a doctor set as the key DB owner, builds a Timestamped value from the encrypted bytes and key,
 * and then decrypts with an executor set as owner. One test passes bytes that ctx.compact has
 * transformed; the other passes the encrypted bytes unchanged. The as helpers set db.owner before
 * running each step and never reset it, so the order of the as calls decides which owner each step
 * runs under.
 */
package be.jalnevia.api.prescription;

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

import java8.util.function.Supplier;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PrescriptionContentTimestampingTest {
  private final AESCipher cipher = new AESCipher();
  /**
   * The key DB is built from this cipher's spec, so it works with the same cipher the message
   * factory uses.
   */
  private final InmemKeyDB db = new InmemKeyDB(cipher.toSpec());
  private final SimpleTimestampingContext ctx = new SimpleTimestampingContext();
  private PrescriptionContent.Factory factory;

  @BeforeEach
  public void setup() {
    factory = new PrescriptionContent.Factory(new Message.Factory(cipher, ctx), db);
  }

  @Test
  public void decipherTimestampedPrescription() {
    final PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(StandardCharsets.UTF_8));
    final PrescriptionContent.Encrypted encrypted = as(
        Prescriber.Simple.prescriber(PrescriberType.DOCTOR, Prescriber.ID.prescriberID("-")),
        new Supplier<PrescriptionContent.Encrypted>() {
          @Override
          public PrescriptionContent.Encrypted get() {
            return plainText.encrypt(Patient.ID.patientID("-"), Prescription.Type.prescriptionType("P0"));
          }
        });
    // The encrypted bytes go through ctx.compact before timestamping, while the key is passed
    // separately, unchanged.
    final PrescriptionContent.Encrypted.Timestamped timestamped = factory.timestamped(ctx.compact(encrypted.bytes()), encrypted.key());
    // The owner is switched to the executor only after encryption, so decryption must succeed
    // under a different owner than the one that encrypted.
    as(Executor.ID.executorId("-"), new Runnable() {
      @Override
      public void run() {
        Assertions.assertEquals("Hello World!", string(timestamped.decrypt().bytes()));
      }
    });
  }

  @Test
  public void decipherTimestampedPrescription_legacyBytes() {
    final PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(StandardCharsets.UTF_8));
    final PrescriptionContent.Encrypted encrypted = as(
        Prescriber.Simple.prescriber(PrescriberType.DOCTOR, Prescriber.ID.prescriberID("-")),
        new Supplier<PrescriptionContent.Encrypted>() {
          @Override
          public PrescriptionContent.Encrypted get() {
            return plainText.encrypt(Patient.ID.patientID("-"), Prescription.Type.prescriptionType("P0"));
          }
        });
    // The encrypted bytes go in without compact, so timestamped must accept these as well and
    // still decrypt to the same text.
    final PrescriptionContent.Encrypted.Timestamped timestamped = factory.timestamped(encrypted.bytes(), encrypted.key());
    as(Executor.ID.executorId("-"), new Runnable() {
      @Override
      public void run() {
        Assertions.assertEquals("Hello World!", string(timestamped.decrypt().bytes()));
      }
    });
  }

  /**
   * Sets the owner, then runs the task; the owner stays set afterwards until the next as call
   * changes it.
   */
  private <T> T as(Message.Cipher.Key.Owner<Prescription.OnContent> owner, Supplier<T> task) {
    db.owner = owner;
    return task.get();
  }

  /**
   * A Supplier is not a Runnable, so this call resolves to the generic overload with the executor
   * ID as owner; returning null only satisfies Supplier.
   */
  private void as(Executor.ID executor, final Runnable task) {
    as(executor, new Supplier<Object>() {
      @Override
      public Object get() {
        task.run();
        return null;
      }
    });
  }

  /**
   * Decodes with UTF-8, the same charset used to encode the plaintext, so the round trip compares
   * equal.
   */
  private String string(byte[] deciphered) {
    return new String(deciphered, StandardCharsets.UTF_8);
  }

}
