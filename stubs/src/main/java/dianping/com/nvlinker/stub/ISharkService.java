// Stand-in for the nvlinker network service contract: sends one request and answers it.
package dianping.com.nvlinker.stub;

import java.util.HashMap;

public interface ISharkService {
    IResponse execSync(String url, String method, HashMap<String, String> headers, byte[] body, int timeout);
}
