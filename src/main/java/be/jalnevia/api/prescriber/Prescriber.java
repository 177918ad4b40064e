/*
 * Models who prescribes: a type, whose only declared kind is DOCTOR, and an ID string compared by
 * class and text. A prescriber is also a key owner for prescription contents, so those contents'
 * keys can be made for it. Simple holds a fixed type and ID and is built through prescriber(type,
 * id).
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.text.ExtendableString;

/**
 * Who prescribes; keys of prescription contents are made for a prescriber.
 */
public interface Prescriber extends Message.Cipher.Key.Owner<Prescription.OnContent> {
    PrescriberType type();

    ID id();

    final class ID extends ExtendableString {
        private ID(String id) {
            super(id);
        }

        public static ID prescriberID(String id) {
            return new ID(id);
        }
    }

    class Simple implements Prescriber {
        private final PrescriberType type;
        private final ID id;

        private Simple(PrescriberType type, ID id) {
            this.type = type;
            this.id = id;
        }

        public static Simple prescriber(PrescriberType type, ID id) {
            return new Simple(type, id);
        }

        @Override
        public PrescriberType type() {
            return type;
        }

        @Override
        public ID id() {
            return id;
        }
    }
}
