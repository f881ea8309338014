package com.belvalin.hs.healthcloud.patient.stat.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A bounded cache of files in one directory. Each entry has a key and valueCount values; value i
 * of key k is the file "k.i", written first to "k.i.tmp" and renamed on commit, so readers never
 * see half-written values. The last-modified time of an entry's files is its last use; when the
 * values together exceed maxSize, the least recently used entries are deleted.
 * A "cache.version" file records appVersion and valueCount; when they change, all entries are
 * dropped. Files in the directory that are not entries are left alone.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "cache.version";
    private static final Pattern ENTRY_FILE = Pattern.compile("[a-z0-9_-]{1,64}\\.\\d+(\\.tmp)?");

    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        directory.mkdirs();
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        String version = appVersion + " " + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        String stored = null;
        if (versionFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(versionFile));
            try {
                stored = reader.readLine();
            } finally {
                reader.close();
            }
        }
        if (!version.equals(stored)) {
            for (File file : cache.entryFiles()) {
                file.delete();
            }
            FileWriter writer = new FileWriter(versionFile);
            try {
                writer.write(version);
            } finally {
                writer.close();
            }
        }
        return cache;
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private List<File> entryFiles() {
        List<File> files = new ArrayList<>();
        File[] all = directory.listFiles();
        if (all != null) {
            for (File file : all) {
                if (ENTRY_FILE.matcher(file.getName()).matches()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Returns the entry's values, or null when the key has no complete entry. Reading counts as
     * a use of the entry.
     */
    public synchronized Snapshot get(String key) throws IOException {
        for (int i = 0; i < valueCount; i++) {
            if (!cleanFile(key, i).exists()) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            file.setLastModified(now);
            ins[i] = new FileInputStream(file);
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    /**
     * Deletes the entry; returns false when there was none.
     */
    public synchronized boolean remove(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            removed |= cleanFile(key, i).delete();
        }
        return removed;
    }

    /**
     * Values are written straight to their files, so this only brings the cache back under
     * maxSize.
     */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    private void trimToSize() {
        final Map<String, Long> lastUsed = new HashMap<>();
        long size = 0;
        for (File file : entryFiles()) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                continue;
            }
            String key = name.substring(0, name.lastIndexOf('.'));
            Long used = lastUsed.get(key);
            if (used == null || file.lastModified() > used) {
                lastUsed.put(key, file.lastModified());
            }
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        List<String> keys = new ArrayList<>(lastUsed.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long diff = lastUsed.get(a) - lastUsed.get(b);
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (String key : keys) {
            if (size <= maxSize) {
                break;
            }
            for (int i = 0; i < valueCount; i++) {
                File file = cleanFile(key, i);
                long length = file.length();
                if (file.delete()) {
                    size -= length;
                }
            }
        }
    }

    /**
     * The values of an entry as it was when get() returned.
     */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    /**
     * Writes the values of an entry. Nothing is visible to readers until commit(); abort()
     * throws the written values away.
     */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(dirtyFile(key, index));
        }

        /**
         * Publishes the written values, replacing the old ones. Values that were not written keep
         * their old content.
         */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    if (dirty.exists()) {
                        File clean = cleanFile(key, i);
                        clean.delete();
                        if (!dirty.renameTo(clean)) {
                            throw new IOException("cannot rename " + dirty + " to " + clean);
                        }
                        clean.setLastModified(System.currentTimeMillis());
                    }
                }
                trimToSize();
            }
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
        }
    }
}
