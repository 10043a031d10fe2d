// The binary archive format of the app's business API: reads the tagged values that DPObject writes.
package com.dianping.archive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sequential reader over an archive. All numbers are big-endian. Every value starts with a one-byte
 * tag:
 * <pre>
 * 'N'  null (reads as 0, false or null)
 * 'B'  boolean: one byte, 0 or 1
 * 'I'  int: 4 bytes
 * 'L'  long: 8 bytes (dates are longs, in milliseconds)
 * 'D'  double: 8 bytes, IEEE 754
 * 'S'  string: 4-byte length, then that many bytes of UTF-8
 * 'A'  array: 4-byte count, then that many values
 * 'O'  object: 2-byte class hash, then members, each a 2-byte member hash followed by its value,
 *      then the end marker 0x0000
 * </pre>
 * Class and member hashes are {@code (h ^ (h >>> 16)) & 0xFFFF} of the name's String.hashCode().
 * The numeric readers accept any of 'I', 'L' and 'D'.
 */
public class Unarchiver {

    static final byte NULL = 'N';
    static final byte BOOLEAN = 'B';
    static final byte INT = 'I';
    static final byte LONG = 'L';
    static final byte DOUBLE = 'D';
    static final byte STRING = 'S';
    static final byte ARRAY = 'A';
    static final byte OBJECT = 'O';

    static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] buffer;
    int pos;
    private final int end;

    public Unarchiver(byte[] data) {
        this(data, 0, data.length);
    }

    public Unarchiver(byte[] data, int offset, int length) {
        this.buffer = data;
        this.pos = offset;
        this.end = offset + length;
    }

    private void need(int n) throws ArchiveException {
        if (end - pos < n) {
            throw new ArchiveException("archive truncated at " + pos);
        }
    }

    private byte readTag() throws ArchiveException {
        need(1);
        return buffer[pos++];
    }

    private int u16() throws ArchiveException {
        need(2);
        int v = ((buffer[pos] & 0xff) << 8) | (buffer[pos + 1] & 0xff);
        pos += 2;
        return v;
    }

    private int s32() throws ArchiveException {
        need(4);
        int v = ((buffer[pos] & 0xff) << 24) | ((buffer[pos + 1] & 0xff) << 16)
                | ((buffer[pos + 2] & 0xff) << 8) | (buffer[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    private long s64() throws ArchiveException {
        long high = s32() & 0xffffffffL;
        long low = s32() & 0xffffffffL;
        return (high << 32) | low;
    }

    /**
     * A count or length, which can't be more than the bytes left since every item takes one.
     */
    private int readCount() throws ArchiveException {
        int n = s32();
        if (n < 0 || n > end - pos) {
            throw new ArchiveException("invalid length " + n + " at " + (pos - 4));
        }
        return n;
    }

    private ArchiveException mismatch(byte tag, String expected) {
        return new ArchiveException("expected " + expected + ", found tag 0x"
                + Integer.toHexString(tag & 0xff) + " at " + (pos - 1));
    }

    /**
     * The hash of the next member of the current object, or 0 at its end marker.
     */
    public int readMemberHash16() throws ArchiveException {
        return u16();
    }

    public boolean readBoolean() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return false;
            case BOOLEAN:
                need(1);
                return buffer[pos++] != 0;
            default:
                throw mismatch(tag, "boolean");
        }
    }

    private long readNumber(byte tag, String expected) throws ArchiveException {
        switch (tag) {
            case NULL:
                return 0;
            case INT:
                return s32();
            case LONG:
                return s64();
            case DOUBLE:
                return (long) Double.longBitsToDouble(s64());
            default:
                throw mismatch(tag, expected);
        }
    }

    public int readInt() throws ArchiveException {
        return (int) readNumber(readTag(), "int");
    }

    public long readLong() throws ArchiveException {
        return readNumber(readTag(), "long");
    }

    /**
     * A date as milliseconds since 1970.
     */
    public long readDate() throws ArchiveException {
        return readNumber(readTag(), "date");
    }

    public double readDouble() throws ArchiveException {
        byte tag = readTag();
        if (tag == DOUBLE) {
            return Double.longBitsToDouble(s64());
        }
        return readNumber(tag, "double");
    }

    public String readString() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                int len = readCount();
                String s = new String(buffer, pos, len, UTF8);
                pos += len;
                return s;
            default:
                throw mismatch(tag, "string");
        }
    }

    public String[] readStringArray() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case ARRAY:
                String[] array = new String[readCount()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = readString();
                }
                return array;
            default:
                throw mismatch(tag, "array");
        }
    }

    public int[] readIntArray() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case ARRAY:
                int[] array = new int[readCount()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = readInt();
                }
                return array;
            default:
                throw mismatch(tag, "array");
        }
    }

    /**
     * Creates the instance from the object's class hash and lets it decode its members. When the
     * factory returns null for that hash, the object is skipped and null returned.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case OBJECT:
                T obj = factory.createInstance(u16());
                if (obj == null) {
                    skipMembers();
                    return null;
                }
                if (!(obj instanceof Decoding)) {
                    throw new ArchiveException("not decodable: " + obj.getClass().getName());
                }
                ((Decoding) obj).decode(this);
                return obj;
            default:
                throw mismatch(tag, "object");
        }
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case ARRAY:
                T[] array = factory.createArray(readCount());
                for (int i = 0; i < array.length; i++) {
                    array[i] = readObject(factory);
                }
                return array;
            default:
                throw mismatch(tag, "array");
        }
    }

    /**
     * The next object value as a DPObject holding its bytes.
     */
    public DPObject readDPObject() throws ArchiveException {
        int start = pos;
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case OBJECT:
                u16();
                skipMembers();
                return new DPObject(buffer, start, pos - start);
            default:
                throw mismatch(tag, "object");
        }
    }

    public DPObject[] readDPObjectArray() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case ARRAY:
                DPObject[] array = new DPObject[readCount()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = readDPObject();
                }
                return array;
            default:
                throw mismatch(tag, "array");
        }
    }

    private void skipMembers() throws ArchiveException {
        while (u16() != 0) {
            skipAnyObject();
        }
    }

    /**
     * The next value, whatever its type: null, Boolean, Integer, Long, Double, String, a List for
     * an array, or for an object a map from each member's hash (in decimal) to its value.
     */
    public Object readAnyObject() throws ArchiveException {
        int start = pos;
        byte tag = readTag();
        switch (tag) {
            case NULL:
                return null;
            case ARRAY:
                List<Object> list = new ArrayList<Object>();
                for (int n = readCount(); n > 0; n--) {
                    list.add(readAnyObject());
                }
                return list;
            case OBJECT:
                u16();
                Map<String, Object> members = new LinkedHashMap<String, Object>();
                for (int h = u16(); h != 0; h = u16()) {
                    members.put(String.valueOf(h), readAnyObject());
                }
                return members;
            default:
                pos = start;
                switch (tag) {
                    case BOOLEAN:
                        return readBoolean();
                    case INT:
                        return readInt();
                    case LONG:
                        return readLong();
                    case DOUBLE:
                        return readDouble();
                    default:
                        return readString();
                }
        }
    }

    /**
     * Skips the next value, whatever its type, nested objects and arrays included.
     */
    public void skipAnyObject() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case NULL:
                break;
            case BOOLEAN:
                need(1);
                pos++;
                break;
            case INT:
                need(4);
                pos += 4;
                break;
            case LONG:
            case DOUBLE:
                need(8);
                pos += 8;
                break;
            case STRING:
                int len = readCount();
                pos += len;
                break;
            case ARRAY:
                for (int n = readCount(); n > 0; n--) {
                    skipAnyObject();
                }
                break;
            case OBJECT:
                u16();
                skipMembers();
                break;
            default:
                throw mismatch(tag, "a value");
        }
    }
}
