// Stand-in for the idle shark log helper: the nvnetwork tunnel log, plus error lines.
package dianping.com.idleshark.encrypt.tool;

public class Log extends com.dianping.nvnetwork.tunnel.tool.Log {

    public static void e(String text) {
        android.util.Log.e("idleshark", text);
    }
}
