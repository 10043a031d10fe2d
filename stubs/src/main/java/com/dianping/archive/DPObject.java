// The binary archive format of the app's business API: an immutable archived object, read by member name.
package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the bytes of one archived object (see {@link Unarchiver} for the format). Members are
 * looked up by the 16-bit hash of their name, so "Name" finds what a model decodes as its Name
 * member. A missing member, or one of another type, reads as 0, false or null. Changes go through
 * {@link #edit()}, which gives a new object.
 */
public class DPObject implements Parcelable {

    private static final int MEMBERS = 3;

    private final byte[] data;

    /**
     * An empty object with no class name (class hash 0).
     */
    public DPObject() {
        this((String) null);
    }

    /**
     * An empty object of the named class.
     */
    public DPObject(String className) {
        this(emptyObject(className == null ? 0 : hash16(className)), true);
    }

    /**
     * The object archived in bytes[offset, offset + length), starting with its 'O' tag.
     */
    public DPObject(byte[] bytes, int offset, int length) {
        this(Arrays.copyOfRange(bytes, offset, offset + length), true);
    }

    private DPObject(byte[] data, boolean own) {
        this.data = data;
    }

    public static DPObject createObject(byte[] bytes, int offset, int length) {
        return new DPObject(bytes, offset, length);
    }

    /**
     * The 16-bit hash that stands for a class or member name in the archive.
     */
    static int hash16(String name) {
        int h = name.hashCode();
        return (h ^ (h >>> 16)) & 0xFFFF;
    }

    private static byte[] emptyObject(int classHash) {
        return new byte[]{Unarchiver.OBJECT, (byte) (classHash >> 8), (byte) classHash, 0, 0};
    }

    private int classHash() {
        return data.length < MEMBERS ? 0 : ((data[1] & 0xff) << 8) | (data[2] & 0xff);
    }

    /**
     * Whether this object was archived as the named class.
     */
    public boolean isClass(String className) {
        return className != null && classHash() == hash16(className);
    }

    /**
     * A reader placed at the value of the named member, or null when there is none.
     */
    private Unarchiver member(String name) {
        if (data.length < MEMBERS || data[0] != Unarchiver.OBJECT) {
            return null;
        }
        int hash = hash16(name);
        Unarchiver u = new Unarchiver(data);
        u.pos = MEMBERS;
        try {
            for (int h = u.readMemberHash16(); h != 0; h = u.readMemberHash16()) {
                if (h == hash) {
                    return u;
                }
                u.skipAnyObject();
            }
        } catch (ArchiveException e) {
            // a broken archive has no further members
        }
        return null;
    }

    public boolean contains(String name) {
        return member(name) != null;
    }

    public String getString(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? null : u.readString();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public int getInt(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? 0 : u.readInt();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public long getLong(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? 0 : u.readLong();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public double getDouble(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? 0 : u.readDouble();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public boolean getBoolean(String name) {
        Unarchiver u = member(name);
        try {
            return u != null && u.readBoolean();
        } catch (ArchiveException e) {
            return false;
        }
    }

    public DPObject getObject(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? null : u.readDPObject();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public DPObject[] getArray(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? null : u.readDPObjectArray();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public String[] getStringArray(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? null : u.readStringArray();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public int[] getIntArray(String name) {
        Unarchiver u = member(name);
        try {
            return u == null ? null : u.readIntArray();
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * Decodes this object into a model through its DECODER; null when the decoder does not take
     * this object's class.
     */
    public <T> T decodeToObject(DecodingFactory<T> decoder) throws ArchiveException {
        return new Unarchiver(data).readObject(decoder);
    }

    /**
     * Decodes each element; null elements stay null. A null array gives null.
     */
    public static <T> T[] decodeToObjectArray(DPObject[] array, DecodingFactory<T> decoder)
            throws ArchiveException {
        if (array == null) {
            return null;
        }
        T[] result = decoder.createArray(array.length);
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? null : array[i].decodeToObject(decoder);
        }
        return result;
    }

    /**
     * The archived bytes of this object.
     */
    public byte[] toByteArray() {
        return data.clone();
    }

    public Editor edit() {
        return new Editor(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(data);
    }

    public static final Parcelable.Creator<DPObject> CREATOR = new Parcelable.Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel in) {
            return new DPObject(in.createByteArray(), true);
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };

    /**
     * Builds a new DPObject from the members of the one it was made from. A put replaces the
     * member of the same name, in its place; new members go last.
     */
    public static class Editor {

        private final int classHash;
        private final LinkedHashMap<Integer, byte[]> members = new LinkedHashMap<Integer, byte[]>();

        Editor(DPObject source) {
            classHash = source.classHash();
            byte[] data = source.data;
            if (data.length < MEMBERS || data[0] != Unarchiver.OBJECT) {
                return;
            }
            Unarchiver u = new Unarchiver(data);
            u.pos = MEMBERS;
            try {
                for (int h = u.readMemberHash16(); h != 0; h = u.readMemberHash16()) {
                    int start = u.pos;
                    u.skipAnyObject();
                    members.put(h, Arrays.copyOfRange(data, start, u.pos));
                }
            } catch (ArchiveException e) {
                // keeps the members read before the break
            }
        }

        private Editor put(String name, byte[] value) {
            members.put(hash16(name), value);
            return this;
        }

        private static byte[] number(byte tag, long value, int size) {
            byte[] b = new byte[1 + size];
            b[0] = tag;
            for (int i = size; i > 0; i--) {
                b[i] = (byte) value;
                value >>= 8;
            }
            return b;
        }

        private static byte[] string(String value) {
            if (value == null) {
                return new byte[]{Unarchiver.NULL};
            }
            byte[] utf8 = value.getBytes(Unarchiver.UTF8);
            byte[] b = number(Unarchiver.STRING, utf8.length, 4);
            b = Arrays.copyOf(b, 5 + utf8.length);
            System.arraycopy(utf8, 0, b, 5, utf8.length);
            return b;
        }

        private static byte[] array(byte[][] elements) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] head = number(Unarchiver.ARRAY, elements.length, 4);
            out.write(head, 0, head.length);
            for (byte[] e : elements) {
                out.write(e, 0, e.length);
            }
            return out.toByteArray();
        }

        public Editor putString(String name, String value) {
            return put(name, string(value));
        }

        public Editor putInt(String name, int value) {
            return put(name, number(Unarchiver.INT, value, 4));
        }

        public Editor putLong(String name, long value) {
            return put(name, number(Unarchiver.LONG, value, 8));
        }

        public Editor putDouble(String name, double value) {
            return put(name, number(Unarchiver.DOUBLE, Double.doubleToLongBits(value), 8));
        }

        public Editor putBoolean(String name, boolean value) {
            return put(name, new byte[]{Unarchiver.BOOLEAN, (byte) (value ? 1 : 0)});
        }

        /**
         * A null object is stored as null.
         */
        public Editor putObject(String name, DPObject value) {
            return put(name, value == null ? new byte[]{Unarchiver.NULL} : value.data);
        }

        public Editor putArray(String name, DPObject[] value) {
            if (value == null) {
                return put(name, new byte[]{Unarchiver.NULL});
            }
            byte[][] elements = new byte[value.length][];
            for (int i = 0; i < value.length; i++) {
                elements[i] = value[i] == null ? new byte[]{Unarchiver.NULL} : value[i].data;
            }
            return put(name, array(elements));
        }

        public Editor putStringArray(String name, String[] value) {
            if (value == null) {
                return put(name, new byte[]{Unarchiver.NULL});
            }
            byte[][] elements = new byte[value.length][];
            for (int i = 0; i < value.length; i++) {
                elements[i] = string(value[i]);
            }
            return put(name, array(elements));
        }

        public Editor putIntArray(String name, int[] value) {
            if (value == null) {
                return put(name, new byte[]{Unarchiver.NULL});
            }
            byte[][] elements = new byte[value.length][];
            for (int i = 0; i < value.length; i++) {
                elements[i] = number(Unarchiver.INT, value[i], 4);
            }
            return put(name, array(elements));
        }

        public Editor remove(String name) {
            members.remove(hash16(name));
            return this;
        }

        public DPObject generate() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(Unarchiver.OBJECT);
            out.write(classHash >> 8);
            out.write(classHash);
            for (Map.Entry<Integer, byte[]> m : members.entrySet()) {
                out.write(m.getKey() >> 8);
                out.write(m.getKey());
                out.write(m.getValue(), 0, m.getValue().length);
            }
            out.write(0);
            out.write(0);
            return new DPObject(out.toByteArray(), true);
        }
    }
}
