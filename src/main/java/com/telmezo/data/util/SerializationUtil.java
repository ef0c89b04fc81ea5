/*
 * Turns objects into bytes and Base64 text with Java serialization, and back. The serializeToBytes
 * and deserializeFromBytes pair throws on failure. The other methods log the error through SLF4J
 * and return null instead. Decoding in deserializeBase64 uses the NO_WRAP Base64 flag.
 */
package com.telmezo.data.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.slf4j.LoggerFactory;

public class SerializationUtil {
    /**
     * Serialize the given object to an array of bytes.
     *
     * @param object The object to serialize
     * @return The serialized bytes
     */
    public static byte[] serializeToBytes(Serializable object) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream so = new ObjectOutputStream(bo);
        so.writeObject(object);
        return bo.toByteArray();
    }

    /**
     * The stream constructor reads the serialization header immediately, so bytes that do not
     * start with one throw IOException before readObject is reached.
     */
    public static Object deserializeFromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        ObjectInputStream si = new ObjectInputStream(bi);
        return si.readObject();
    }

    public static String serializeBase64(Object object) {
        return Base64Util.encode(serializeByte(object));
    }

    /**
     * Null input gives null. Both bad Base64 and bad serialized data end in the catch, which logs
     * and leaves the result null.
     */
    public static Object deserializeBase64(String data) {
        Object object = null;

        if(data != null) {
            try {
                object = deserializeByte(Base64.decode(data, Base64.NO_WRAP));

            } catch (Exception error) {
                LoggerFactory.getLogger(SerializationUtil.class).error(
                    "Unable to deserialize base64 encoded object: " + error.getMessage(),
                    error
                );
            }
        }

        return object;
    }

    /**
     * Returns null after logging if writing fails, for example when the object graph holds a
     * non-Serializable member.
     */
    public static byte[] serializeByte(Object object) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);

            so.writeObject(object);
            bytes = bo.toByteArray();

        } catch (Exception error) {
            LoggerFactory.getLogger(SerializationUtil.class).error(
                String.format("Unable to serialize object of class %s: %s", object.getClass().getName(), error.getMessage()),
                error
            );
        }

        return bytes;
    }

    /**
     * Null input gives null without logging. Malformed data or an unknown class is logged and also
     * gives null.
     */
    public static Object deserializeByte(byte[] bytes) {
        Object object = null;

        if(bytes != null) {
            try {
                ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
                ObjectInputStream si = new ObjectInputStream(bi);

                object = si.readObject();

            } catch (Exception error) {
                LoggerFactory.getLogger(SerializationUtil.class).error(
                    "Unable to deserialize object: " + error.getMessage(),
                    error
                );
            }
        }

        return object;
    }
}
