/*
 * A patient known only by its ID, a string value compared by class and text; Simple holds one
 * fixed ID.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.text.ExtendableString;

public interface Patient {
    ID id();

    final class ID extends ExtendableString {
        private ID(String id) {
            super(id);
        }

        public static ID patientID(String id) {
            return new ID(id);
        }
    }

    class Simple implements Patient {
        private final ID id;

        public Simple(ID id) {
            this.id = id;
        }

        @Override
        public ID id() {
            return id;
        }
    }
}
