package be.jalnevia.api.crypto;

import be.jalnevia.api.text.ExtendableString;

import javax.crypto.SecretKey;

/**
 * Bytes as they travel.
 */
public interface Message {
    byte[] bytes();

    interface Encrypted extends Message {
        /**
         * @throws be.jalnevia.api.crypto.Cipher.Undecipherable when the key or the bytes are wrong
         */
        byte[] decrypt(Cipher.Key key);

        /**
         * Encrypted bytes that may have been wrapped by a {@link Context}.
         */
        interface Timestamped extends Encrypted {
            /**
             * Wraps encrypted bytes and takes them out again.
             */
            interface Context {
                byte[] compact(byte[] m);

                /**
                 * @throws ExtractionFailed when the bytes were not made by compact
                 */
                byte[] encrypted(byte[] m);
            }

            class ExtractionFailed extends RuntimeException {
            }
        }
    }

    interface Cipher {
        byte[] encrypt(byte[] plain, Key key);

        /**
         * @throws be.jalnevia.api.crypto.Cipher.Undecipherable when the key or the bytes are wrong
         */
        byte[] decrypt(byte[] encrypted, Key key);

        /**
         * What a key store needs to make keys for this cipher.
         */
        Key.Spec toSpec();

        final class Key {
            public final ID id;
            public final SecretKey secret;

            public Key(ID id, SecretKey secret) {
                this.id = id;
                this.secret = secret;
            }

            public static final class ID extends ExtendableString {
                private ID(String id) {
                    super(id);
                }

                public static ID keyID(String id) {
                    return new ID(id);
                }
            }

            /**
             * The party a key store works for.
             */
            public interface Owner<C> {
            }

            public static final class Spec {
                public final String algorithm;
                public final int bits;

                public Spec(String algorithm, int bits) {
                    this.algorithm = algorithm;
                    this.bits = bits;
                }
            }
        }
    }

    final class Factory {
        private final Cipher cipher;
        private final Encrypted.Timestamped.Context context;

        /**
         * @param context may be null: timestamped bytes are then read as they are
         */
        public Factory(Cipher cipher, Encrypted.Timestamped.Context context) {
            this.cipher = cipher;
            this.context = context;
        }

        public Encrypted encrypt(byte[] plain, Cipher.Key key) {
            return encrypted(cipher.encrypt(plain, key));
        }

        public Encrypted encrypted(final byte[] bytes) {
            return new Encrypted() {
                @Override
                public byte[] bytes() {
                    return bytes;
                }

                @Override
                public byte[] decrypt(Cipher.Key key) {
                    return cipher.decrypt(bytes, key);
                }
            };
        }

        /**
         * Bytes that the context compacted, or legacy bytes that it never saw, whatever their
         * first byte.
         */
        public Encrypted.Timestamped timestamped(final byte[] bytes) {
            return new Encrypted.Timestamped() {
                @Override
                public byte[] bytes() {
                    return bytes;
                }

                @Override
                public byte[] decrypt(Cipher.Key key) {
                    if (context != null) {
                        try {
                            return cipher.decrypt(context.encrypted(bytes), key);
                        } catch (ExtractionFailed | be.jalnevia.api.crypto.Cipher.Undecipherable legacy) {
                            // legacy bytes: decrypted as they are below
                        }
                    }
                    return cipher.decrypt(bytes, key);
                }
            };
        }
    }
}
