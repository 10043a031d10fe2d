// The local server's endpoints for push registration, remote logs and app updates.
package localserver;

/**
 * The endpoints of push registration, remote logs and app updates, each computing its answer from
 * the state and the request.
 */
final class PushApi {

    private PushApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
