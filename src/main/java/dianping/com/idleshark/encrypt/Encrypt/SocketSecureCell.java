/*
 * Contract for a socket connection that carries secure protocol traffic. It reports whether it is
 * connected, writes SecureProtocolData, exposes its remote address, reads secure data for a given
 * cell, and receives Android Messages for notification.
 */
package dianping.com.idleshark.encrypt.Encrypt;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

import java.net.InetAddress;

public interface SocketSecureCell {
    public boolean isSocketConnected();

    public boolean writeSecure(SecureProtocolData output);

    public InetAddress getSecureSocketAddress();

    public void readSecure(SocketSecureCell cell);

    public void notifyMessage(Message msg);

}
