package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.text.ExtendableString;

/**
 * Who executes prescriptions, such as a pharmacist.
 */
public interface Executor {
    /**
     * An executor finds the keys of the contents it reads.
     */
    final class ID extends ExtendableString implements Message.Cipher.Key.Owner<Prescription.OnContent> {
        private ID(String id) {
            super(id);
        }

        public static ID executorId(String id) {
            return new ID(id);
        }
    }
}
