/*
 * Sits between a plain-text caller and a remote service that stores ciphertext. On add, it gzips
 * the text and encrypts it under a new key from the content factory, then passes the bytes and the
 * key ID on. The get and list methods turn the encrypted results back into plain text. Single
 * results are decrypted at once in plainText, while list entries become Deciphered wrappers that
 * decrypt on each read, so their key or byte errors show up only when the content is read. The
 * gzip step is undone after decryption, so compress and decompress must stay inverse.
 */
package be.jalnevia.api;

import static be.jalnevia.api.crypto.Message.Cipher.Key.ID.keyID;

import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.series.PartialResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java8.util.function.Function;

/**
 * Gzips and encrypts contents on their way to the target, decrypts and gunzips them on the way
 * back. List entries are decrypted when their content is read.
 */
public class CipheringPrescriptionService implements PrescriptionService.Ciphering.Simplified {
    private final PrescriptionService.Simplified target;
    /**
     * Its key store must still hold the keys that add created, or later reads throw
     * Undecipherable.
     */
    private final PrescriptionContent.Factory contents;

    public CipheringPrescriptionService(PrescriptionService.Simplified target, PrescriptionContent.Factory contents) {
        this.target = target;
        this.contents = contents;
    }

    /**
     * Content is encrypted with a new key for the specification's patient and prescription type;
     * null content goes as null content and null key.
     */
    @Override
    public Prescription.PlainText add(CreatePrescription<Prescription.PlainText.Specification> request) {
        Prescription.PlainText.Specification plain = request.customizations;
        Prescription.Encrypted.Specification spec = new Prescription.Encrypted.Specification();
        spec.patient = plain.patient;
        spec.type = plain.type;
        // With null content, encryptedContent and encryptionKeyId stay null, and plainText then
        // gives the result null content.
        if (plain.content != null) {
            // Compression comes before encryption, so text must decrypt first and gunzip second.
            PrescriptionContent.Encrypted content = contents
                    .create(compress(plain.content.getBytes(StandardCharsets.UTF_8)))
                    .encrypt(plain.patient.id(), plain.type);
            spec.encryptedContent = content.bytes();
            // The key ID travels as a string, and plainText turns it back into an ID with keyID.
            spec.encryptionKeyId = content.key().toString();
        }
        // The caller gets what the target returned, decrypted again, not the text it sent.
        return plainText(target.add(new CreatePrescription<Prescription.Encrypted.Specification>(spec)));
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.prescriber.GetPrescription request) {
        return plainText(target.get(request));
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.executor.GetPrescription request) {
        return plainText(target.get(request));
    }

    @Override
    public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(
            be.jalnevia.api.prescriber.ListPrescriptions request) {
        // Each entry keeps only its RID and its encrypted content; nothing is decrypted until
        // prescriptionContent is called.
        return target.list(request).map(
                new Function<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted, be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText>() {
                    @Override
                    public be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText apply(
                            be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted response) {
                        return new Deciphered(response, response.prescriptionContent());
                    }
                });
    }

    @Override
    public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(
            be.jalnevia.api.executor.ListPrescriptions request) {
        return target.list(request).map(
                new Function<be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted, be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>() {
                    @Override
                    public be.jalnevia.api.executor.ListPrescriptions.Response.PlainText apply(
                            be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted response) {
                        return new Deciphered(response, response.prescriptionContent());
                    }
                });
    }

    /**
     * Null for null; a prescription without key or content comes back with null content.
     */
    private Prescription.PlainText plainText(Prescription.Encrypted prescription) {
        if (prescription == null) {
            return null;
        }
        // Both the bytes and the key name are needed; bytes without a key, or a key without bytes,
        // give null content.
        final String content = prescription.getEncryptedContent() == null || prescription.getEncryptionKey() == null
                ? null
                : text(contents.create(prescription.getEncryptedContent(), keyID(prescription.getEncryptionKey())));
        return new Prescription.PlainText() {
            @Override
            public String content() {
                return content;
            }
        };
    }

    /**
     * A list entry of either party, whose content is decrypted each time it is read.
     */
    private static final class Deciphered extends Registered.Simple
            implements be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText,
            be.jalnevia.api.executor.ListPrescriptions.Response.PlainText {
        private final PrescriptionContent.Encrypted content;

        Deciphered(Registered response, PrescriptionContent.Encrypted content) {
            // Only the RID is copied from the response; the content object is kept as given.
            super(response.rid());
            this.content = content;
        }

        @Override
        public String prescriptionContent() {
            return text(content);
        }
    }

    /**
     * Content with a key and no bytes is "".
     */
    private static String text(PrescriptionContent.Encrypted content) {
        // Bytes of null give an empty string here, whereas plainText gives null when bytes are
        // missing.
        if (content.bytes() == null) {
            return "";
        }
        // This is the reverse of add: decrypt with the stored key, then gunzip, then decode UTF-8.
        return new String(decompress(content.decrypt().bytes()), StandardCharsets.UTF_8);
    }

    private static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream before toByteArray, and closing writes the
        // gzip trailer; reading out earlier would give incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(bytes);
        } catch (IOException e) {
            // The in-memory streams leave no expected I/O failure, so any IOException is wrapped
            // unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] decompress(byte[] gzipped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            byte[] buffer = new byte[1024];
            // The loop ends when read returns -1 at the end of the decompressed data.
            for (int n; (n = gzip.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Data that is not valid gzip raises an IOException, which surfaces here as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
