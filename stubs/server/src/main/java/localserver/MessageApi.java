// The local server's endpoints for the message screens of the message centre (mapi archives).
package localserver;

/**
 * The endpoints of the message screens of the message centre, each computing its archive from the state and the request.
 */
final class MessageApi {

    private MessageApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
