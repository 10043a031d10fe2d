// Stand-in for the idle shark security helpers: the same RSA and Base64 helpers as the nvnetwork tunnel.
package dianping.com.idleshark.encrypt.tool;

public class SecureTools extends com.dianping.nvnetwork.tunnel.tool.SecureTools {
}
