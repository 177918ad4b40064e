package be.jalnevia.api.crypto;

/**
 * A {@link Message.Cipher}, with what its decrypt throws.
 */
public interface Cipher extends Message.Cipher {
    /**
     * The bytes do not decrypt with the key, or the key is unknown.
     */
    class Undecipherable extends RuntimeException {
        public Undecipherable(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
