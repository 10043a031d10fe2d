/*
 * Serializes and parses the binary packets of the subclasses. A subclass's marshall() fills a
 * growable push buffer through the push methods, and the base marshall() copies it under a header
 * and drops it. Decoding keeps one pop buffer whose position is the shared read cursor. Packets,
 * arrays, sets and maps nested as elements read from that same cursor, so each element's pops must
 * consume exactly its own bytes. No length framing protects a misread field, so every reader must
 * pop the same types in the same order as the writer pushed them.
 */
package com.sankuai.xm.protobase;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of every packet. A packet on the wire is a 10-byte header, [int32 len][int32 uri][int16 appid],
 * where len counts the whole packet, followed by the body. All numbers are big-endian.
 * marshall() of a subclass pushes its fields in wire order and returns super.marshall(), which builds
 * header and body; unmarshall(byte[]) loads the packet, skips the header and leaves the pops to the
 * subclass. Array, set and map elements carry no header: they are read with unmarshall(ByteBuffer),
 * which pops straight from the enclosing packet's buffer.
 */
public class ProtoPacket implements IProtoPacket {

    /**
     * 4 bytes of length, 4 of uri and 2 of appid.
     */
    public static final int HEADER_LENGTH = 10;

    /**
     * Every string is encoded and decoded as UTF-8, and its length prefix counts bytes, not
     * characters.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private int uri;
    private short appid;
    /**
     * uuid and ctid are never written by marshall or read by unmarshall; they exist only in
     * memory.
     */
    private long uuid;
    private int ctid;
    /**
     * Its position is the body length pushed so far. It is null before the first push and again
     * after every marshall().
     */
    private ByteBuffer pushBuffer;
    /**
     * For a top-level packet this wraps the received bytes. For an element it is the enclosing
     * packet's buffer, so element pops advance the parent's position too.
     */
    private ByteBuffer popBuffer;

    public void setUri(int uri) {
        this.uri = uri;
    }

    /**
     * Sets the uri alone, for packets that set it once in their constructor.
     */
    public void setUriOnly(int uri) {
        // Same assignment as setUri; neither method touches the buffers.
        this.uri = uri;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public int getCtid() {
        return ctid;
    }

    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    public int getUri() {
        return uri;
    }

    public short getAppid() {
        return appid;
    }

    public void setAppId(short appid) {
        this.appid = appid;
    }

    @Override
    public byte[] marshall() {
        // No pushes yet means an empty body, so a bare ProtoPacket marshalls to the 10-byte header
        // alone.
        int bodyLength = pushBuffer == null ? 0 : pushBuffer.position();
        ByteBuffer bb = ByteBuffer.allocate(HEADER_LENGTH + bodyLength).order(ByteOrder.BIG_ENDIAN);
        // The length covers header plus body: a 25-byte body gives 35.
        bb.putInt(HEADER_LENGTH + bodyLength);
        bb.putInt(uri);
        bb.putShort(getAppid());
        if (bodyLength > 0) {
            bb.put(pushBuffer.array(), 0, bodyLength);
        }
        // The fields were copied out; the next marshall pushes them afresh.
        pushBuffer = null;
        return bb.array();
    }

    /**
     * Writes this packet's body (no header) into bb, as an element of an enclosing packet.
     */
    @Override
    public void marshall(ByteBuffer bb) {
        // marshall() dispatches to the subclass, which pushes its fields. Only the bytes after the
        // 10-byte header are copied, because elements carry no header.
        byte[] all = marshall();
        bb.put(all, HEADER_LENGTH, all.length - HEADER_LENGTH);
    }

    @Override
    public void unmarshall(byte[] buf) {
        // ByteBuffer.wrap shares buf without copying it. Big-endian order matches the writer.
        popBuffer = ByteBuffer.wrap(buf).order(ByteOrder.BIG_ENDIAN);
        // Only a buffer of at least 10 bytes has its header read; uri and appid are taken from it.
        if (buf.length >= HEADER_LENGTH) {
            // The length field is read only to move the cursor past it.
            popBuffer.getInt();
            uri = popBuffer.getInt();
            appid = popBuffer.getShort();
        }
    }

    @Override
    public void unmarshall(ByteBuffer bb) {
        // No header is read, so uri and appid stay as they were. Reading continues from bb's
        // current position.
        popBuffer = bb;
    }

    @Override
    public IProtoPacket copy() {
        try {
            // newInstance needs a no-argument constructor the caller can reach; any exception
            // makes copy() return null. The copy is rebuilt from bytes, so uuid and ctid are not
            // carried over, and null strings and arrays come back empty.
            ProtoPacket packet = getClass().newInstance();
            packet.unmarshall(marshall());
            return packet;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void clear() {
        // After this, any pop throws NullPointerException until unmarshall is called again.
        pushBuffer = null;
        popBuffer = null;
    }

    // ---- push ----

    private ByteBuffer room(int size) {
        if (pushBuffer == null) {
            // The first buffer holds at least 64 bytes, or the whole first value if that is
            // larger.
            pushBuffer = ByteBuffer.allocate(Math.max(64, size)).order(ByteOrder.BIG_ENDIAN);
        } else if (pushBuffer.remaining() < size) {
            // Grows to double the capacity or to exactly what is needed, whichever is larger. At
            // capacity 64 and position 60, an 8-byte push gives 128. At position 30, a 1000-byte
            // pushBytes needs 1034 and gets 1034.
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(pushBuffer.capacity() * 2, pushBuffer.position() + size))
                    .order(ByteOrder.BIG_ENDIAN);
            // flip limits the copy to the bytes written so far; afterwards bigger's position
            // equals the old position, so appending continues in place.
            pushBuffer.flip();
            bigger.put(pushBuffer);
            pushBuffer = bigger;
        }
        return pushBuffer;
    }

    public void pushByte(byte value) {
        room(1).put(value);
    }

    public void pushBool(boolean value) {
        // true is written as 1 and false as 0; popBool treats any non-zero byte as true.
        pushByte((byte) (value ? 1 : 0));
    }

    public void pushShort(short value) {
        room(2).putShort(value);
    }

    public void pushInt(int value) {
        room(4).putInt(value);
    }

    public void pushInt64(long value) {
        room(8).putLong(value);
    }

    public void pushBytes(byte[] value) {
        // A null array is written as length 0; the reader gets an empty array.
        int length = value == null ? 0 : value.length;
        room(4 + length).putInt(length);
        if (length > 0) {
            pushBuffer.put(value);
        }
    }

    public void pushString16(String value) {
        // Null is written as an empty string. The prefix is the UTF-8 byte count, so a
        // one-character string can need up to 3 or 4 bytes.
        byte[] bytes = value == null ? new byte[0] : value.getBytes(UTF8);
        room(2 + bytes.length).putShort((short) bytes.length);
        pushBuffer.put(bytes);
    }

    public void pushInt64Array(long[] value) {
        int length = value == null ? 0 : value.length;
        // Every array form is an int32 count followed by the elements; null is written as count 0.
        pushInt(length);
        for (int i = 0; i < length; i++) {
            pushInt64(value[i]);
        }
    }

    public void pushBytesArray(byte[][] value) {
        int length = value == null ? 0 : value.length;
        pushInt(length);
        for (int i = 0; i < length; i++) {
            pushBytes(value[i]);
        }
    }

    public void pushString16Array(String[] value) {
        int length = value == null ? 0 : value.length;
        pushInt(length);
        for (int i = 0; i < length; i++) {
            pushString16(value[i]);
        }
    }

    public void pushMarshallArray(IProtoPacket[] value) {
        int length = value == null ? 0 : value.length;
        pushInt(length);
        for (int i = 0; i < length; i++) {
            pushElement(value[i]);
        }
    }

    public void pushMap(Map<?, ?> map) {
        // Entries are written in the map's own iteration order; popMap rebuilds them into a
        // HashMap.
        pushInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                pushObject(entry.getKey());
                pushObject(entry.getValue());
            }
        }
    }

    public void pushSet32(Set<?> set) {
        pushInt(set == null ? 0 : set.size());
        if (set != null) {
            for (Object o : set) {
                pushObject(o);
            }
        }
    }

    public void pushMap32WithData32(Map<?, ? extends Set<?>> map) {
        pushInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<?, ? extends Set<?>> entry : map.entrySet()) {
                pushObject(entry.getKey());
                // Each value set is written like pushSet32: its own count followed by its
                // elements.
                pushSet32(entry.getValue());
            }
        }
    }

    private void pushElement(IProtoPacket element) {
        // The element builds a full packet; only its body is appended. With no length of its own,
        // the reader depends on the element's pops to consume exactly this many bytes.
        byte[] all = element.marshall();
        room(all.length - HEADER_LENGTH).put(all, HEADER_LENGTH, all.length - HEADER_LENGTH);
    }

    private void pushObject(Object o) {
        // The wire width comes from the runtime class: a value boxed as Integer is written as 4
        // bytes even where the reader expects an int64. A null element throws
        // IllegalArgumentException.
        if (o instanceof Long) {
            pushInt64((Long) o);
        } else if (o instanceof Integer) {
            pushInt((Integer) o);
        } else if (o instanceof Short) {
            pushShort((Short) o);
        } else if (o instanceof Byte) {
            pushByte((Byte) o);
        } else if (o instanceof Boolean) {
            pushBool((Boolean) o);
        } else if (o instanceof String) {
            pushString16((String) o);
        } else if (o instanceof byte[]) {
            pushBytes((byte[]) o);
        } else if (o instanceof IProtoPacket) {
            pushElement((IProtoPacket) o);
        } else {
            throw new IllegalArgumentException("unsupported element type: " + (o == null ? "null" : o.getClass()));
        }
    }

    // ---- pop ----

    public byte popByte() {
        return popBuffer.get();
    }

    public boolean popBool() {
        return popBuffer.get() != 0;
    }

    public short popShort() {
        return popBuffer.getShort();
    }

    public int popInt() {
        return popBuffer.getInt();
    }

    public long popInt64() {
        return popBuffer.getLong();
    }

    public byte[] popBytes() {
        // An int32 length followed by that many bytes. If fewer remain, ByteBuffer throws
        // BufferUnderflowException and the cursor is left mid-packet.
        byte[] bytes = new byte[popBuffer.getInt()];
        popBuffer.get(bytes);
        return bytes;
    }

    public String popString16() {
        // The length is read as unsigned, so it ranges from 0 to 65535 bytes.
        byte[] bytes = new byte[popBuffer.getShort() & 0xFFFF];
        popBuffer.get(bytes);
        return new String(bytes, UTF8);
    }

    public long[] popInt64Array() {
        // Count first, then that many int64 values; count 0 yields an empty array, never null.
        long[] value = new long[popInt()];
        for (int i = 0; i < value.length; i++) {
            value[i] = popInt64();
        }
        return value;
    }

    public byte[][] popBytesArray() {
        byte[][] value = new byte[popInt()][];
        for (int i = 0; i < value.length; i++) {
            value[i] = popBytes();
        }
        return value;
    }

    public String[] popString16Array() {
        String[] value = new String[popInt()];
        for (int i = 0; i < value.length; i++) {
            value[i] = popString16();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T extends IProtoPacket> T[] popMarshallArray(Class<T> elementClass) {
        int length = popInt();
        // Array.newInstance gives a real array of elementClass, so the unchecked cast holds at
        // runtime.
        T[] value = (T[]) Array.newInstance(elementClass, length);
        for (int i = 0; i < length; i++) {
            value[i] = popElement(elementClass);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> popMap(K keyType, V valueType) {
        int size = popInt();
        Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i < size; i++) {
            K key = (K) popObject(keyType);
            // A repeated key keeps the last value read, so the map can hold fewer entries than the
            // count.
            map.put(key, (V) popObject(valueType));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T> Set<T> popSet32(T elementType) {
        int size = popInt();
        Set<T> set = new HashSet<T>();
        for (int i = 0; i < size; i++) {
            // Equal elements collapse, so the set can be smaller than the count read, but every
            // element's bytes are still consumed.
            set.add((T) popObject(elementType));
        }
        return set;
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, Set<V>> popMap32WithSet32Value(K keyType, V valueType) {
        int size = popInt();
        Map<K, Set<V>> map = new HashMap<K, Set<V>>();
        for (int i = 0; i < size; i++) {
            K key = (K) popObject(keyType);
            // Each value is a nested count-prefixed set read with popSet32.
            map.put(key, popSet32(valueType));
        }
        return map;
    }

    private <T extends IProtoPacket> T popElement(Class<T> elementClass) {
        try {
            // Each element is a new instance of elementClass that pops directly from this packet's
            // shared buffer. Reflection failures are rethrown as IllegalArgumentException.
            T element = elementClass.newInstance();
            element.unmarshall(popBuffer);
            return element;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Object popObject(Object type) {
        if (type instanceof Long) {
            return popInt64();
        } else if (type instanceof Integer) {
            return popInt();
        } else if (type instanceof Short) {
            return popShort();
        } else if (type instanceof Byte) {
            return popByte();
        } else if (type instanceof Boolean) {
            return popBool();
        } else if (type instanceof String) {
            return popString16();
        } else if (type instanceof byte[]) {
            return popBytes();
        } else if (type instanceof IProtoPacket) {
            // An element sample only supplies its class; a fresh instance of that class is
            // decoded.
            return popElement(((IProtoPacket) type).getClass());
        }
        // Any other sample type, including null, is rejected before any byte is consumed.
        throw new IllegalArgumentException("unsupported element type: " + (type == null ? "null" : type.getClass()));
    }
}
