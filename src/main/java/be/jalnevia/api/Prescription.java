/*
 * Declares the prescription types shared by the services. These are string-backed ID and type
 * values, the plain-text view callers see with its creation specification, and the encrypted form
 * the remote service holds with its own specification and a mutable bean. Both specifications
 * carry the same patient and type, which CipheringPrescriptionService copies from one to the other
 * when it encrypts.
 */
package be.jalnevia.api;

import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.text.ExtendableString;

public interface Prescription {
    /**
     * The ID under which a prescription is registered.
     */
    final class RID extends ExtendableString {
        /**
         * The constructor is private, so prescriptionID is the only way to make one.
         */
        private RID(String id) {
            super(id);
        }

        public static RID prescriptionID(String id) {
            return new RID(id);
        }
    }

    final class Type extends ExtendableString {
        private Type(String type) {
            super(type);
        }

        public static Type prescriptionType(String type) {
            return new Type(type);
        }
    }

    /**
     * What the keys of key owners are for: the content of prescriptions.
     */
    interface OnContent {
    }

    interface PlainText {
        /**
         * This is null when the stored prescription lacked bytes or a key.
         */
        String content();

        class Specification {
            public String content;
            public Patient patient;
            public Type type;
        }
    }

    /**
     * A prescription as the service holds it: content encrypted with the key named by its ID.
     */
    interface Encrypted {
        byte[] getEncryptedContent();

        String getEncryptionKey();

        class Specification {
            /**
             * CipheringPrescriptionService sets this and encryptionKeyId together, or leaves both
             * null.
             */
            public byte[] encryptedContent;
            public String encryptionKeyId;
            public Patient patient;
            public Type type;
        }

        class Simple implements Encrypted {
            /**
             * The getter hands out this array itself, so changes through it reach the bean.
             */
            private byte[] encryptedContent;
            private String encryptionKey;

            @Override
            public byte[] getEncryptedContent() {
                return encryptedContent;
            }

            public void setEncryptedContent(byte[] encryptedContent) {
                this.encryptedContent = encryptedContent;
            }

            @Override
            public String getEncryptionKey() {
                return encryptionKey;
            }

            public void setEncryptionKey(String encryptionKey) {
                this.encryptionKey = encryptionKey;
            }
        }
    }
}
