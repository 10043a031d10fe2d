/*
 * Decodes a tagged, big-endian binary stream held in a byte array. Each read method consumes a
 * one-byte tag first: 'N' yields a default value, while 'B', 'D', 'S', 'A' and 'O' are followed by
 * a boolean byte, a double, a length-prefixed UTF-8 string, a counted array or an object. The
 * buffer position is shared state that every call advances, so values must be read in the same
 * order they were written. readObject creates an instance through a DecodingFactory and passes
 * this reader to its decode method, which reads the fields through the same methods. skipAny steps
 * over any value without building it.
 */
package com.dianping.jscore.model;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Unarchived {
    protected ByteBuffer byteBuffer;
    /**
     * Scratch buffer reused by every readString call, grown in 4096-byte pages and never shrunk.
     */
    private byte[] utf8Buf;    
    
    public Unarchived(byte[] bytes) {
    	byteBuffer = ByteBuffer.wrap(bytes);
    	byteBuffer.order(ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * get raw data
     */
    public byte[] rawData() {
    	// Returns the whole wrapped array, ignoring the current read position.
    	return byteBuffer.array();
    }
    
    /**
     * check if EOF is reached
     */
    public boolean eof() {
    	return !byteBuffer.hasRemaining();
    }
    
    /**
     * read next byte (advances the position). this is only for inspection, DO NOT abuse peek() unless you know what you're doing.
     */
    public byte peek() {
    	// Consumes the byte, so a caller must rewind or otherwise account for the lost position.
    	return byteBuffer.get();
    }
    
    public void rewind() {
    	((Buffer) byteBuffer).rewind();
    }
    
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer(20);
    	((Buffer) byteBuffer).mark();
    	try {
    		// At position 16 this prints "@16(x10): " and then up to six bytes in unpadded hex,
    		// e.g. 0x05 as "5".
    		sb.append("@").append(byteBuffer.position()).append("(x").append(Integer.toHexString(byteBuffer.position())).append("): ");
    		for (int i = 0; i < 6; i++) {
    			if (!byteBuffer.hasRemaining()) {
    				sb.append("(EOF)");
    				break ;
    			}
    			sb.append(Integer.toHexString(byteBuffer.get() & 0xff));
    		}
		} catch (Exception e) {
			if (eof()) {
				sb.append("EOF");
			}
		} finally {
			((Buffer) byteBuffer).reset();
		}
    	return sb.toString();
    }
    
    private int readLength() throws ArchiveException {
    	int len = byteBuffer.getInt();
    	// Validates before any allocation: a length of 100 with 40 bytes remaining throws; for
    	// arrays each element takes at least one tag byte, so the same bound applies.
    	if (len < 0 || len > byteBuffer.remaining()) {
    		throw new ArchiveException("invalid length " + len + ": " + this);
    	}
    	return len;
    }
    
    public boolean readBoolean() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':   // absent, set to be default
    		return false;
    	case 'B':   // read boolean value
    		tag = byteBuffer.get();
    		// Any byte other than 0x01 decodes as false.
    		return tag == 0x01 ? true : false;
    	default :
    		throw new ArchiveException("unable to read boolean: " + this);
    	}
    }
    
    public double readDouble() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':   // absent, set to be default
    		return 0.0;
    	case 'D':   // read double value
    		return byteBuffer.getDouble();
    	default :
    		throw new ArchiveException("unable to read double: " + this);
    	}
    }
    
    public String readString() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		return "";
    	case 'S':
    		int len = readLength();
    		// The buffer rounds up to the next multiple of 4096 strictly above len: 5000 gives
    		// 8192, and 4096 also gives 8192.
    		int pages = len / 4096;
    		int bufLen = (pages + 1) * 4096;
    		if (utf8Buf == null || utf8Buf.length < bufLen) {
    			utf8Buf = new byte[bufLen];
    		}
    		byteBuffer.get(utf8Buf, 0, len);
    		try {
				return new String(utf8Buf, 0, len, "utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new ArchiveException("unable to encode string");
			}
    	default:
    		throw new ArchiveException("unable to read string: " + this);
    	}
    }
    
    public int readMemberHash16() throws ArchiveException {
    	// Reads four bytes but keeps only the low 16 bits, e.g. 0x00012345 becomes 0x2345, so the
    	// result is always 0..65535.
    	return byteBuffer.getInt() & 0xffff;
    }
    
    public double[] readDoubleArray() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		// An absent array decodes as an empty array, not null.
    		return new double[0];
    	case 'A':
    		int len = readLength();
    		double[] ret = new double[len];
    		for (int i = 0; i < len; i++) {
    			ret[i] = readDouble();
    		}
    		return ret;
    	default:
    		throw new ArchiveException("unable to read array (object): " + this);
    	}
    }
    
    public boolean[] readBoolArray() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		return new boolean[0];
    	case 'A':
    		int len = readLength();
    		boolean[] ret = new boolean[len];
    		for (int i = 0; i < len; i++) {
    			ret[i] = readBoolean();
    		}
    		return ret;
    	default:
    		throw new ArchiveException("unable to read array (object): " + this);
    	}
    }
    
    public String[] readStringArray() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		return new String[0];
    	case 'A':
    		int len = readLength();
    		String[] ret = new String[len];
    		for (int i = 0; i < len; i++) {
    			ret[i] = readString();
    		}
    		return ret;
    	default:
    		throw new ArchiveException("unable to read array (object): " + this);
    	}
    }
    
    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		return factory.createArray(0);
    	case 'A':
    		int len = readLength();
    		T[] ret = factory.createArray(len);
    		for (int i = 0; i < len; i++) {
    			// Each element carries its own tag, so an 'N' element becomes whatever
    			// createInstance returns.
    			ret[i] = readObject(factory);
    		}
    		return ret;
    	default:
    		throw new ArchiveException("unable to read array (object): " + this);
    	}
    }
    
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		// null reference
    		return factory.createInstance();
    	case 'O':
    		T obj = factory.createInstance();
    		if (obj == null)
    			throw new ArchiveException("unable to create instance");
    		if (obj instanceof Decoding) {
    			((Decoding)obj).decode(this);
    		} else {
    			throw new ArchiveException("unable to decode class: " + obj.getClass().getSimpleName());
    		}
    		return obj;
    	default:
    		// unsupported tags
    		throw new ArchiveException("unable to read object: " + this);
    	}
    }
    
    public void skipAny() throws ArchiveException {
    	byte tag = byteBuffer.get();
    	switch (tag) {
    	case 'N':
    		break;
    	case 'B':
    		byteBuffer.get();
    		break;
    	case 'S':
    		int len = readLength();
    		((Buffer) byteBuffer).position(byteBuffer.position() + len);
    		break;
    	case 'D':
    		byteBuffer.getDouble();
    		break;
    	case 'A':
    		// The element count is read directly, and each element is then skipped by its own tag.
    		len = byteBuffer.getInt();
    		for (int i = 0; i < len; i++) {
    			skipAny();
    		}
    		break;
    	case 'O':
    		// An object body is a run of hash/value pairs; since the hash is never negative, the
    		// loop ends only at a hash of 0.
    		while (readMemberHash16() > 0) {
    			skipAny();	// field
    		}
    		break;
    	default:
    		throw new ArchiveException("unable to skip object: " + this);
    	}
    }
}
