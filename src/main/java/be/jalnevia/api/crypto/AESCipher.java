/*
 * Encrypts each message under a fresh random IV from one SecureRandom and puts the IV in front of
 * the output, so decrypt reads it back from the first twelve bytes. A new javax Cipher is obtained
 * on every call. toSpec tells key stores to make 128-bit AES keys.
 */
package be.jalnevia.api.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.GCMParameterSpec;

/**
 * AES in GCM mode: the bytes are a random IV followed by the authenticated ciphertext, so a wrong
 * key or altered bytes never decrypt.
 */
public class AESCipher implements Cipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    /**
     * doFinal appends the 128-bit tag, which is 16 bytes, to the ciphertext.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    @Override
    public byte[] encrypt(byte[] plain, Key key) {
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key.secret, new GCMParameterSpec(TAG_BITS, iv));
            // getOutputSize counts the plaintext plus the 16 tag bytes, so 10 plain bytes become
            // 12 + 26 = 38.
            byte[] bytes = new byte[IV_BYTES + aes.getOutputSize(plain.length)];
            System.arraycopy(iv, 0, bytes, 0, IV_BYTES);
            aes.doFinal(plain, 0, plain.length, bytes, IV_BYTES);
            return bytes;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] encrypted, Key key) {
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the first twelve bytes. Input shorter than that makes the spec or
            // doFinal throw IllegalArgumentException, which is caught below.
            aes.init(javax.crypto.Cipher.DECRYPT_MODE, key.secret, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_BYTES));
            return aes.doFinal(encrypted, IV_BYTES, encrypted.length - IV_BYTES);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong key or altered bytes fail the GCM tag check, and that error ends here as
            // Undecipherable.
            throw new Undecipherable("cannot decrypt with key " + key.id, e);
        }
    }

    @Override
    public Key.Spec toSpec() {
        return new Key.Spec("AES", 128);
    }
}
