/*
 * Makes keys with a JCE KeyGenerator set up from the cipher's spec. Each key is named by a random
 * UUID and stored in a concurrent map, and find looks keys up by that name. The patient, the
 * prescription type and the owner field play no part in either method.
 */
package be.jalnevia.api.crypto;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.patient.Patient;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

/**
 * Keeps its keys in memory, where every owner finds every key.
 */
public class InmemKeyDB implements KeyDB {
    /**
     * The party the store works for.
     */
    public Message.Cipher.Key.Owner<Prescription.OnContent> owner;

    private final Message.Cipher.Key.Spec spec;
    /**
     * The map is concurrent, so keys can be created and found from several threads, as in the
     * prefetching reads.
     */
    private final Map<Message.Cipher.Key.ID, Message.Cipher.Key> keys = new ConcurrentHashMap<Message.Cipher.Key.ID, Message.Cipher.Key>();

    public InmemKeyDB(Message.Cipher.Key.Spec spec) {
        this.spec = spec;
    }

    @Override
    public Message.Cipher.Key create(Patient.ID patient, Prescription.Type type) {
        try {
            // A new generator is made and set to the spec's key size on every call.
            KeyGenerator generator = KeyGenerator.getInstance(spec.algorithm);
            generator.init(spec.bits);
            Message.Cipher.Key key = new Message.Cipher.Key(
                    Message.Cipher.Key.ID.keyID(UUID.randomUUID().toString()), generator.generateKey());
            // The key is stored before it is returned, so decrypting content encrypted with it can
            // find it.
            keys.put(key.id, key);
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Message.Cipher.Key find(Message.Cipher.Key.ID id) {
        Message.Cipher.Key key = keys.get(id);
        if (key == null) {
            // An unknown ID throws the same exception as undecryptable bytes, with no cause.
            throw new Cipher.Undecipherable("no key " + id, null);
        }
        return key;
    }
}
