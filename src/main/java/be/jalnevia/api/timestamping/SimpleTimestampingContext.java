/*
 * Frames a message by putting one 'M' byte in front of it in compact, and unframes it in encrypted
 * by checking that byte and returning the rest, so encrypted(compact(m)) equals m.
 */
package be.jalnevia.api.timestamping;

import be.jalnevia.api.crypto.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SimpleTimestampingContext implements Message.Encrypted.Timestamped.Context {

    @Override
    public byte[] compact(byte[] m) {

        // Prefix the message with the 'M' marker byte
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            baos.write('M');
            baos.write(m);
            return baos.toByteArray();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] encrypted(byte[] m) {

        // Only the first byte is checked; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        String type = new String(new byte[] { m[0]}, StandardCharsets.UTF_8);
        if(!type.equals("M")) {
            throw new Message.Encrypted.Timestamped.ExtractionFailed();
        }


        // Strip the marker byte
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            // Copies from offset 1, so a 5-byte input yields 4 bytes, and a lone 'M' yields an
            // empty array.
            baos.write(m, 1, m.length-1);
            return baos.toByteArray();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
}
