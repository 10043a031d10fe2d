// The local server's endpoints for the shop's chat with its customers (mapi archives).
package localserver;

/**
 * The endpoints of the shop's chat with its customers, each computing its archive from the state and
 * the request.
 */
final class ChatApi {

    private ChatApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
