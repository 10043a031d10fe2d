/*
 * Parses one framed message from a stream and builds outgoing frames, both through native helpers.
 * Reading walks the header byte by byte: a 0xff marker, a version, three more bytes, then a
 * four-byte big-endian body length. The header and body are joined and handed to a native parser
 * that fills the SecureProtocolData. Writing encodes the lengths as big-endian bytes and passes
 * them to a native encoder.
 */
package dianping.com.idleshark.encrypt.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SecureProtocolTool {

	// 当前协议版本
	private static final int Protocol_Version = 1;

	/**
	 * Returns data with flag 0 when the first byte is 0, and flag -1 on a wrong marker or an early
	 * end of stream; a stream that ends before any byte returns data unchanged.
	 */
	public SecureProtocolData getSecureProtocolByRead(InputStream in) throws IOException {
		
		SecureProtocolData data = new SecureProtocolData();
		int index = 0;
		// Keeps the nine header bytes so they can be placed in front of the body for the native
		// parser.
		byte[] tempData1 = new byte[9];
		
		while (true) {
			int ch = in.read();
			if (ch == -1) {
				return data;
			}
			if (ch == 0 && index == 0) {
				data.flag = 0;
				data.close();
				return data;
			}
			// 请求头必须为 0xff
			if (index == 0 && ch != 255) {
				break;
			}
			
			if (index == 1) { // 读取版本号
				data.version = ch;
				tempData1[1] = (byte) ch;
			}

			if (data.version == 1) {
				if (index == 2) {
					tempData1[2] = (byte) ch;
				} else if (index == 3) {
					tempData1[3] = (byte) ch;
				} else if (index == 4) { // 读取数据长度
					tempData1[4] = (byte) ch;
					int ch1 = in.read();
					int ch2 = in.read();
					int ch3 = in.read();
					int ch4 = in.read();
					if ((ch1 | ch2 | ch3 | ch4) < 0) {
						data.flag = -1;
						data.close();
						return data;
					}
					tempData1[5] = (byte) ch1;
					tempData1[6] = (byte) ch2;
					tempData1[7] = (byte) ch3;
					tempData1[8] = (byte) ch4;
					// Big-endian: bytes 00 00 10 00 give 4096; a first byte of 0x80 or more makes
					// len negative, which is rejected below.
					int len = (ch1 << 24) | ((ch2 & 0xff) << 16) | (ch3 & 0xff) << 8 | (ch4 & 0xff);
					if (len < 0)
						throw new IOException("Data Error");
					if (len > 4 * 1024 * 1024)
						throw new IOException("buffer > 4m");
					int read = 0;

					data.init();
					byte[] buffer = new byte[Buffer.length];
					// Reads in chunks of at most Buffer.length (4096) bytes until len bytes are
					// copied; an end of stream partway through yields flag -1.
					while (read < len) {
						int tempread = in.read(buffer, 0, Math.min(len - read, buffer.length));
						if (tempread >= 0) {
							data.out.write(buffer, 0, tempread);
							read += tempread;
							continue;
						} else if (tempread == -1) {
							data.flag = -1;
							data.close();
							return data;
						}
					}

					data.array = ((ByteArrayOutputStream) data.out).toByteArray();
					
					int byteLen = tempData1.length + len;
					byte[] totalData = new byte[byteLen];
					byte[] tempData2 = ((ByteArrayOutputStream) data.out).toByteArray();
					System.arraycopy(tempData1, 0, totalData, 0, tempData1.length);
					System.arraycopy(tempData2, 0, totalData, tempData1.length, tempData2.length);
					com.dianping.nvnetwork.tunnel.protocol.SecureProtocolHelper.getSecureProtocolByDatas(totalData, data);
					
					data.close();
					return data;
				}
			}
			
			// For any version other than 1 nothing returns early, so the seventh byte throws.
			if (index > 5) {
				throw new IOException("Data Error");
			}
			index++;
		}
		
		data.flag = -1;
		data.close();
		return data;
	}

	public final static byte[] Buffer = new byte[4096];

	public byte[] getSecureProtocolByDatas(int rName, String method, byte[] data, boolean compressor, int realLength, int realSize) throws IOException {
		realLength = realLength + 2;
		// Example: realLength 10 becomes 12, encoded as 00 00 00 0C; realSize keeps only its low
		// 16 bits, so 300 gives 01 2C.
		byte[] temp_realLength = new byte[] { (byte) (realLength >>> 24), (byte) (realLength >>> 16), (byte) (realLength >>> 8), (byte) realLength, };
		byte[] temp_realSize = new byte[] { (byte) (realSize >>> 8), (byte) realSize, };
		
		byte[] methodByte = null;
		if (!SecureTools.isEmpty(method)) methodByte = method.getBytes();
		
		byte[] tempByte = com.dianping.nvnetwork.tunnel.protocol.SecureProtocolHelper.getWriteByteDatas((byte) rName, methodByte, data, compressor, temp_realLength,
				temp_realSize);
		return tempByte;

	}

}
