package com.ixnovia.util.ptable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A key/value table kept in a file: a hash table whose buckets are chains of records appended to
 * the file. Keys and values are serialized; keys are matched by hashCode and equals. A record
 * that is replaced or removed is only marked dead. The table lives as long as it is open: the
 * file is emptied when opened and deleted when closed. The iterators give the live entries in
 * the order they were written.
 */
public class PTable {

    private static final int BUCKETS = 4096;

    /** next (long), hash (int), live (byte), key length (int), value length (int) */
    private static final int HEADER = 21;
    private static final int LIVE_OFFSET = 12;

    private final File file;
    private final RandomAccessFile raf;
    private final long[] heads = new long[BUCKETS];
    private final byte[] header = new byte[HEADER];
    private long end;
    private long size;

    public PTable(File file) throws IOException {
        this.file = file;
        this.raf = new RandomAccessFile(file, "rw");
        raf.setLength(0);
        for (int i = 0; i < BUCKETS; i++) {
            heads[i] = -1;
        }
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean containsKey(Object key) throws IOException {
        return find(key) >= 0;
    }

    /** @return the value of the key, or null. */
    public synchronized Object get(Object key) throws IOException {
        long off = find(key);
        if (off < 0) {
            return null;
        }
        return readRecord(off, false).getValue();
    }

    /** Stores the value under the key, replacing the one there was. */
    public synchronized void put(Object key, Object value) throws IOException {
        long old = find(key);
        if (old >= 0) {
            markDead(old);
        }
        byte[] k = serialize(key);
        byte[] v = serialize(value);
        int hash = key.hashCode();
        int bucket = bucket(hash);
        ByteBuffer buf = ByteBuffer.allocate(HEADER + k.length + v.length);
        buf.putLong(heads[bucket]);
        buf.putInt(hash);
        buf.put((byte) 1);
        buf.putInt(k.length);
        buf.putInt(v.length);
        buf.put(k);
        buf.put(v);
        raf.seek(end);
        raf.write(buf.array());
        heads[bucket] = end;
        end += buf.capacity();
        size++;
    }

    /** @return true when the key was there. */
    public synchronized boolean remove(Object key) throws IOException {
        long off = find(key);
        if (off < 0) {
            return false;
        }
        markDead(off);
        return true;
    }

    /**
     * Removes the key and gives back the entry as stored, its key being the stored copy.
     *
     * @return the entry, or null when the key is not there.
     */
    synchronized Entry take(Object key) throws IOException {
        long off = find(key);
        if (off < 0) {
            return null;
        }
        Entry entry = readRecord(off, true);
        markDead(off);
        return entry;
    }

    /** @return the keys, in the order written. */
    public Iterator keyIterator() throws IOException {
        return new RecordIterator(false);
    }

    /** @return Entry objects of the keys and values, in the order written. */
    public Iterator entryIterator() throws IOException {
        return new RecordIterator(true);
    }

    /** Closes the table and deletes its file. */
    public synchronized void close() throws IOException {
        raf.close();
        file.delete();
    }

    private int bucket(int hash) {
        return (hash & 0x7fffffff) % BUCKETS;
    }

    /** @return the offset of the live record of the key, or -1. */
    private long find(Object key) throws IOException {
        int hash = key.hashCode();
        long off = heads[bucket(hash)];
        while (off >= 0) {
            ByteBuffer h = readHeader(off);
            long next = h.getLong();
            int recHash = h.getInt();
            byte live = h.get();
            if (live == 1 && recHash == hash) {
                int keyLen = h.getInt();
                byte[] k = new byte[keyLen];
                raf.readFully(k);
                if (key.equals(deserialize(k))) {
                    return off;
                }
            }
            off = next;
        }
        return -1;
    }

    private ByteBuffer readHeader(long off) throws IOException {
        raf.seek(off);
        raf.readFully(header);
        return ByteBuffer.wrap(header);
    }

    /** Reads the record at off; the key only when withKey. */
    private Entry readRecord(long off, boolean withKey) throws IOException {
        ByteBuffer h = readHeader(off);
        h.position(LIVE_OFFSET + 1);
        int keyLen = h.getInt();
        int valueLen = h.getInt();
        Object key = null;
        if (withKey) {
            byte[] k = new byte[keyLen];
            raf.readFully(k);
            key = deserialize(k);
        } else {
            raf.seek(off + HEADER + keyLen);
        }
        byte[] v = new byte[valueLen];
        raf.readFully(v);
        return new Entry(key, deserialize(v));
    }

    private void markDead(long off) throws IOException {
        raf.seek(off + LIVE_OFFSET);
        raf.write(0);
        size--;
    }

    private static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] data) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        } finally {
            in.close();
        }
    }

    /**
     * Walks the file from its start, giving the live records.
     */
    private class RecordIterator implements Iterator {
        private final boolean entries;
        private long off = 0;
        private Object next;

        RecordIterator(boolean entries) {
            this.entries = entries;
        }

        public boolean hasNext() {
            if (next != null) {
                return true;
            }
            synchronized (PTable.this) {
                try {
                    while (off < end) {
                        ByteBuffer h = readHeader(off);
                        h.getLong();
                        h.getInt();
                        byte live = h.get();
                        int keyLen = h.getInt();
                        int valueLen = h.getInt();
                        off += HEADER + keyLen + valueLen;
                        if (live == 1) {
                            byte[] k = new byte[keyLen];
                            raf.readFully(k);
                            Object key = deserialize(k);
                            if (entries) {
                                byte[] v = new byte[valueLen];
                                raf.readFully(v);
                                next = new Entry(key, deserialize(v));
                            } else {
                                next = key;
                            }
                            return true;
                        }
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Object result = next;
            next = null;
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
