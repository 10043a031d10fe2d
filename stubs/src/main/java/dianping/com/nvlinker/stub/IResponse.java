// Stand-in for the nvlinker response contract shared between the network modules.
package dianping.com.nvlinker.stub;

import java.util.HashMap;

public interface IResponse {
    int statusCode();

    HashMap<String, String> headers();

    boolean isSuccess();

    byte[] result();

    Object error();
}
