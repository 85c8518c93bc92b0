// Stand-in for SnappyDB's key-value store (the served library is Android-native LevelDB): one file
// per key in a directory, so values survive restarts. Serializable values are stored with Java
// serialization (keeping element types of lists); others as Jackson JSON.
package com.snappydb;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Each key maps to a file in the store directory, named by the hex of the key's UTF-8 bytes. put
 * writes a one-byte kind marker and then the body to a .tmp file, and moves that file over the
 * target. getObject reads the marker to choose Java deserialization or Jackson. close only clears
 * a flag that put, getObject, exists and del check. This differs from SnappyDB, whose close
 * releases a native LevelDB handle.
 */
public class DB {

    private static final byte KIND_SERIALIZED = 'S';
    private static final byte KIND_JSON = 'J';

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final File dir;
    private boolean open;

    DB(File dir) throws SnappydbException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot create " + dir);
        }
        this.dir = dir;
        this.open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public synchronized void close() throws SnappydbException {
        open = false;
    }

    public synchronized void put(String key, Object value) throws SnappydbException {
        checkArgs(key);
        if (value == null) {
            throw new SnappydbException("value is null for key " + key);
        }
        byte[] data = null;
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(KIND_SERIALIZED);
                try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                    oos.writeObject(value);
                }
                data = bos.toByteArray();
            } catch (IOException e) {
                // something inside is not Serializable: fall back to JSON
                data = null;
            }
        }
        if (data == null) {
            try {
                byte[] json = MAPPER.writeValueAsBytes(value);
                data = new byte[json.length + 1];
                data[0] = KIND_JSON;
                System.arraycopy(json, 0, data, 1, json.length);
            } catch (IOException e) {
                throw new SnappydbException("cannot store key " + key, e);
            }
        }
        File target = fileOf(key);
        File tmp = new File(dir, target.getName() + ".tmp");
        try {
            Files.write(tmp.toPath(), data);
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new SnappydbException("cannot write key " + key, e);
        }
    }

    public synchronized <T> T getObject(String key, Class<T> className) throws SnappydbException {
        checkArgs(key);
        File file = fileOf(key);
        if (!file.isFile()) {
            throw new SnappydbException("Not Found: " + key);
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (data.length > 0 && data[0] == KIND_SERIALIZED) {
                try (ObjectInputStream ois = new AppObjectInputStream(new ByteArrayInputStream(data, 1, data.length - 1))) {
                    return className.cast(ois.readObject());
                }
            }
            return MAPPER.readValue(data, 1, data.length - 1, className);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SnappydbException("cannot read key " + key, e);
        }
    }

    public synchronized boolean exists(String key) throws SnappydbException {
        checkArgs(key);
        return fileOf(key).isFile();
    }

    public synchronized void del(String key) throws SnappydbException {
        checkArgs(key);
        File file = fileOf(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("cannot delete key " + key);
        }
    }

    private void checkArgs(String key) throws SnappydbException {
        if (!open) {
            throw new SnappydbException("database is closed");
        }
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("key is empty");
        }
    }

    /** Keys become hex file names, so any key text is a safe name. */
    private File fileOf(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return new File(dir, sb.toString());
    }

    /** Resolves classes through the app's class loader (the one that loaded this store). */
    private static class AppObjectInputStream extends ObjectInputStream {

        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, DB.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
