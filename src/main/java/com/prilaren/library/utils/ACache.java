/*
 * put writes bytes to a file named after the key's hash, and the getters read the whole file back.
 * Strings are stored as UTF-8 text and objects are Java-serialized, so reading a key with the
 * wrong getter gives null (getAsObject) or unreadable text (getAsString). A timed string carries a
 * header in front of it, which getAsString checks and strips, deleting the file once the value has
 * expired. write and read are synchronized on the instance, so within one instance a file is not
 * read while it is being written.
 */
package com.prilaren.library.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small persistent cache: one file per key in the app's cache directory. Strings and serialized
 * objects share the key space; a value put with a lifetime in seconds reads as absent once it has
 * run out.
 */
public class ACache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * This is the header of a timed value: a 13-digit save time in milliseconds, a dash, the
     * lifetime in seconds and a space. For example, a value given 60 seconds is stored as its save
     * time, "-60 " and then the text.
     */
    private static final Pattern DATED = Pattern.compile("^(\\d{13})-(\\d+) ", Pattern.DOTALL);
    private static ACache instance;

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // A new instance is built only when the cache directory differs from the one held;
        // otherwise every caller shares the same instance.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    private File file(String key) {
        // Files are named by the key's hashCode, so two keys with equal hashes share one file and
        // overwrite each other.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        write(key, value.getBytes(UTF8));
    }

    public void put(String key, String value, int saveTime) {
        // The value is stored as an ordinary string with the header in front, so an untimed string
        // that itself begins with such a header is also read as timed.
        put(key, System.currentTimeMillis() + "-" + saveTime + " " + value);
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, bytes.toByteArray());
    }

    public String getAsString(String key) {
        byte[] bytes = read(key);
        if (bytes == null) {
            return null;
        }
        String text = new String(bytes, UTF8);
        Matcher dated = DATED.matcher(text);
        if (dated.find()) {
            // The deadline is the save time plus the lifetime times 1000. Saved at t with a
            // lifetime of 60, a read at t + 60001 ms deletes the file and returns null, while a
            // read at t + 60000 ms still returns the text.
            long deadline = Long.parseLong(dated.group(1)) + Long.parseLong(dated.group(2)) * 1000;
            if (System.currentTimeMillis() > deadline) {
                remove(key);
                return null;
            }
            return text.substring(dated.end());
        }
        return text;
    }

    public Object getAsObject(String key) {
        byte[] bytes = read(key);
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Unreadable bytes or a class that cannot be found give null rather than an exception,
            // the same result as a missing key.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when there was no file to delete.
        return file(key).delete();
    }

    private synchronized void write(String key, byte[] bytes) {
        // The whole file is overwritten. Failures are only printed, so put gives the caller no
        // sign of them.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
