/*
 * Loads the native dpencrypt library when the class initializes and declares two native static
 * methods backed by it; libraryLoaded records whether loading succeeded, so callers can test it
 * before calling them.
 */
package dianping.com.idleshark.encrypt.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

public class SecureProtocolHelper {
	
	public static boolean libraryLoaded;

	static {
		try {
			System.loadLibrary("dpencrypt");
			libraryLoaded = true;
		} catch (Throwable t) {
			libraryLoaded = false;
		}
	}
	
	public native static int getSecureProtocolByDatas(byte[] bytes , SecureProtocolData data);
	public native static byte[] getWriteByteDatas(byte version , byte[] secretkey , byte[] metaInfo , boolean compressor , byte[] requset , byte[] response);
	
}
