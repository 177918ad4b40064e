/*
 * Ties contents to a key store. The factory's create(bytes) wraps plain bytes, and their encrypt
 * asks the KeyDB for a fresh key before having the message factory encrypt with it. The
 * create(bytes, key) and timestamped(bytes, key) methods wrap received ciphertext together with
 * the ID of its key. Decrypting any encrypted content looks the key up by that ID in the same
 * store and returns a plain content through create. Timestamped content differs only in that its
 * message first tries to unwrap the context's framing.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.KeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.patient.Patient;

/**
 * The content of a prescription, plain or encrypted with a key of a {@link KeyDB}.
 */
public interface PrescriptionContent {
    byte[] bytes();

    interface PlainText extends PrescriptionContent {
        /**
         * Encrypts with a new key for that patient and prescription type.
         */
        Encrypted encrypt(Patient.ID patient, Prescription.Type type);
    }

    interface Encrypted extends PrescriptionContent {
        Message.Cipher.Key.ID key();

        /**
         * @throws be.jalnevia.api.crypto.Cipher.Undecipherable when the key is unknown or the
         *         bytes do not decrypt with it
         */
        PlainText decrypt();

        /**
         * Encrypted content that may have been compacted by a timestamping context.
         */
        interface Timestamped extends Encrypted {
        }
    }

    final class Factory {
        private final Message.Factory messages;
        private final KeyDB keys;

        public Factory(Message.Factory messages, KeyDB keys) {
            this.messages = messages;
            this.keys = keys;
        }

        /**
         * The array is kept as given, not copied.
         */
        public PlainText create(final byte[] bytes) {
            return new PlainText() {
                @Override
                public byte[] bytes() {
                    return bytes;
                }

                @Override
                public Encrypted encrypt(Patient.ID patient, Prescription.Type type) {
                    // Every encrypt call makes a new key, so encrypting the same content twice
                    // yields two different key IDs.
                    Message.Cipher.Key key = keys.create(patient, type);
                    // Only the key's ID is kept with the content; the secret stays in the store.
                    return new EncryptedContent(messages.encrypt(bytes, key), key.id);
                }
            };
        }

        public Encrypted create(byte[] bytes, Message.Cipher.Key.ID key) {
            return new EncryptedContent(messages.encrypted(bytes), key);
        }

        public Encrypted.Timestamped timestamped(byte[] bytes, Message.Cipher.Key.ID key) {
            return new TimestampedContent(messages.timestamped(bytes), key);
        }

        /**
         * The class is inner rather than static, so decrypt can reach the factory's key store and
         * its create method.
         */
        private class EncryptedContent implements Encrypted {
            private final Message.Encrypted message;
            private final Message.Cipher.Key.ID key;

            EncryptedContent(Message.Encrypted message, Message.Cipher.Key.ID key) {
                this.message = message;
                this.key = key;
            }

            @Override
            public byte[] bytes() {
                return message.bytes();
            }

            @Override
            public Message.Cipher.Key.ID key() {
                return key;
            }

            @Override
            public PlainText decrypt() {
                // find throws Undecipherable for an unknown ID before any bytes are decrypted.
                return create(message.decrypt(keys.find(key)));
            }
        }

        /**
         * Adds only the marker type; the unwrapping behaviour comes from the timestamped message
         * passed in.
         */
        private class TimestampedContent extends EncryptedContent implements Encrypted.Timestamped {
            TimestampedContent(Message.Encrypted.Timestamped message, Message.Cipher.Key.ID key) {
                super(message, key);
            }
        }
    }
}
