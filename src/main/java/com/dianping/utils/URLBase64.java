package com.dianping.utils;

import android.support.annotation.NonNull;

/**
 * This class provide base64 format which is URL safe.
 * 
 */
public class URLBase64 {
	private static final char[] base = new char[64];
	/**
	 * Indexed by char value, so it only covers characters below 128.
	 */
	private static final int[] reverse = new int[128];
	static {
		int index = 0;
		for (char c = 'A'; c <= 'Z'; ++c) {
			base[index] = c;
			reverse[c] = index++;
		}
		for (char c = 'a'; c <= 'z'; ++c) {
			base[index] = c;
			reverse[c] = index++;
		}
		for (char c = '0'; c <= '9'; ++c) {
			base[index] = c;
			reverse[c] = index++;
		}
		base[index] = '-';
		reverse['-'] = index++;
		base[index] = '_';
		reverse['_'] = index++;
	}

	/**
	 * Encode buf[offset, offset+length) to url safe base64 format.
	 * 
	 * @param buf
	 *            input buffer
	 * @param offset
	 *            start offset of buf
	 * @param length
	 *            length of buf to encode
	 * @return URL safe base64 format
	 */
	@NonNull
	public static String encode(@NonNull byte[] buf, int offset, int length) {
		// Sized for whole 4-char groups, e.g. 4 bytes give 8 slots; the tail is trimmed below.
		char[] out = new char[(length + 2) / 3 * 4];
		int i = 0;
		int j = 0;
		while (i < length) {
			byte i0 = buf[offset + i++];
			byte i1 = (i < length) ? buf[offset + i++] : 0;
			byte i2 = (i < length) ? buf[offset + i++] : 0;

			out[j++] = base[0x3F & (i0 >> 2)];
			// Masking with 0xFF stops a negative byte's sign bits from spilling into the shifted
			// value.
			out[j++] = base[0x3F & ((i0 << 4) | (0xFF & i1) >> 4)];
			out[j++] = base[0x3F & ((i1 << 2) | (0xFF & i2) >> 6)];
			out[j++] = base[0x3F & i2];
		}

		// No '=' padding. Fallthrough drops two chars when one byte remains and one char when two
		// remain, e.g. 4 bytes encode to 6 chars.
		switch (length % 3) {
		case 1:
			j--;
		case 2:
			j--;
		}

		return new String(out, 0, j);
	}

	/**
	 * Encode all of buf to url safe base64 format.
	 * 
	 * @param buf
	 *            input buffer
	 * @return URL safe base64 format
	 */
	@NonNull
	public static String encode(@NonNull byte[] buf) {
		return encode(buf, 0, buf.length);
	}

	/**
	 * Decode the url safe base64 format string.
	 * 
	 * @param s
	 *            base64 format string
	 * @return decoded binary buffer
	 */
	@NonNull
	public static byte[] decode(@NonNull String s) {
		int dlen = ((s.length() + 3) / 4) * 4;
		int extra = dlen - s.length();
		// Unpadded length: 6 chars give dlen 8, extra 2, so 6 - 2 = 4 bytes.
		byte[] buffer = new byte[dlen * 3 / 4 - extra];
		for (int i = 0, offset = 0; i < s.length(); i += 4) {
			int v0 = reverse[s.charAt(i)];
			int v1 = reverse[s.charAt(i + 1)];
			buffer[offset++] = (byte) (0xFF & ((v0 << 2) | (v1 >> 4)));
			// Stops once the buffer is full, so a short last group never reads past the end of the
			// string.
			if (offset >= buffer.length) {
				break;
			}

			int v2 = reverse[s.charAt(i + 2)];
			buffer[offset++] = (byte) (0xFF & ((v1 << 4) | (v2 >> 2)));
			if (offset >= buffer.length) {
				break;
			}

			int v3 = reverse[s.charAt(i + 3)];
			buffer[offset++] = (byte) (0xFF & ((v2 << 6) | v3));
		}
		return buffer;
	}

	private URLBase64() {
	}
}
