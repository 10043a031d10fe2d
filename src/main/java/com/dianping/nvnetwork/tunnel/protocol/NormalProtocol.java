/*
 * Frames tunnel commands onto byte streams and parses them back. write emits a command byte, a
 * UTF-8 token ended by a zero byte and, for commands 100 to 199, a four-byte big-endian length
 * followed by that many body bytes. read consumes the same layout and returns a NormalProtocolData
 * holding the command flag, token and body. Both methods synchronize on the protocol instance, so
 * one object shared by a reader and a writer serializes them.
 */
package com.dianping.nvnetwork.tunnel.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class NormalProtocol {
    public static final int Request_Header = 101;
    public static final int Request_Body = 102;

    public static final int Register = 1;
    public static final int Ping = 0;
    public static final int LoadBalance=80;

    public abstract boolean loggable();
    public abstract void log(String message);

    /**
     * Only the low eight bits of cmd are sent, and the token must not contain a zero byte, since
     * the reader stops at the first one. For example cmd 101, token "ab" and len 300 give the
     * bytes 101, 'a', 'b', 0, then 0, 0, 1, 44, then the 300 body bytes.
     */
    public synchronized void write(OutputStream out, int cmd, String token, byte[] buffer, int offset, int len)
            throws IOException {
        if (cmd == 0) {
            out.write(0);
        } else {
            out.write(cmd);
            out.write(token.getBytes("UTF-8"));
            out.write(0);
            // Only commands 100 to 199 carry a length and body; for other commands the frame ends
            // at the terminator and buffer is not written.
            if (cmd >= 100 && cmd < 200) {
                out.write((byte) (len >>> 24));
                out.write((byte) (len >>> 16));
                out.write((byte) (len >>> 8));
                out.write((byte) len);
                if (len > 0) {
                    out.write(buffer, offset, len);
                }
                if (loggable()) {
                    log(">" + cmd + token + "   " + len + " bytes");
                }
            } else {
                if (loggable()) {
                    log(">" + cmd + token);
                }
            }
        }
    }

    public synchronized NormalProtocolData read(InputStream in) throws IOException {
        NormalProtocolData result = new NormalProtocolData();
        result.payload.setLength(0);
        if (result.out != null) {
            result.out.reset();
        }
        byte[] scratch = new byte[4096];
        int count = 0;

        while (true) {
            int value = in.read();
            int cmd;
            if (value == -1) {
                if (loggable()) {
                    log("<EOF");
                }
                result.flag = -1;
                return result;
            }

            // A zero byte ends the header; with nothing collected before it, the frame is a ping
            // and flag becomes 0.
            if (value == 0) {
                if (count == 0) {
                    result.flag = 0;//ping ok
                    return result;
                }
                // The first header byte is the command, read as a signed byte, and the remaining
                // bytes decode to the token.
                cmd = scratch[0];
                String token = new String(scratch, 1, count - 1, "UTF-8");
                result.payload.append(token);
                if (cmd >= 100 && cmd < 200) {
                    int i1 = in.read();
                    int i2 = in.read();
                    int i3 = in.read();
                    int i4 = in.read();

                    if (i1 < 0 || i2 < 0 || i3 < 0 || i4 < 0) {
                        if (loggable()) {
                            log("<EOF");
                        }
                        result.flag = -1;
                        return result;
                    }
                    // Assembles the body length big-endian, so the bytes 0, 0, 1, 44 give 300.
                    int totalLength = (i1 << 24) | ((i2 & 0xFF) << 16) | ((i3 & 0xFF) << 8) | ((i4 & 0xFF));
                    // Bodies over 4 MiB raise an exception instead of returning flag -1.
                    if (totalLength > 4 * 1024 * 1024) {
                        throw new IOException("buffer > 4m");
                    }

                    int recv = 0;
                    byte[] tmp = new byte[4096];
                    // Reads in chunks of at most 4096 bytes until exactly totalLength bytes have
                    // been copied into result.out; a stream that ends early yields flag -1.
                    while (recv < totalLength) {
                        int read = in.read(tmp, 0, Math.min(totalLength - recv, tmp.length));
                        if (read == -1) {
                            if (loggable()) {
                                log("<EOF");
                            }
                            result.flag = -1;
                            return result;
                        }
                        //复制数据
                        if (result.out != null) {
                            result.out.write(tmp, 0, read);
                        }
                        recv += read;
                    }
                    if (loggable()) {
                        log("<" + cmd + result.payload + "   " + totalLength + " bytes");
                    }
                } else {
                    if (loggable()) {
                        log("<" + cmd + token);
                    }
                }
                result.flag = cmd;
                break;
            } else {
                // A header may hold at most 4095 bytes before its terminator; one more byte gives
                // flag -1.
                if (count == scratch.length - 1) {
                    if (loggable()) log("<OVERFLOW");
                    result.flag = -1;
                    return result;
                } else {
                    scratch[count++] = (byte) value;
                }
            }
        }


        return result;
    }

    public static class NormalProtocolData {
        public int flag = -1;   // 0 ping  1  register
        public ByteArrayOutputStream out = new ByteArrayOutputStream();
        public StringBuilder payload = new StringBuilder();

        /**
         * Flag -1 marks end of stream or an overlong header; in that case out is closed before
         * true is returned.
         */
        public boolean isBreak() {
            boolean isBreak = false;
            if (flag == -1) {
                isBreak = true;
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return isBreak;
        }

        public void close(){
            try{
                if (out != null) {
                    out.close();
                }
            }catch(Exception e){
                //DO NOTHING
            }
        }
    }
}
