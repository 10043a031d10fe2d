// The local server's endpoints for the pages the web container opens and its bridge calls.
package localserver;

/**
 * The endpoints of the pages the web container opens and its bridge calls, each computing its answer from the state and the request.
 */
final class WebApi {

    private WebApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
