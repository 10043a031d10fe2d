// The local server's endpoints for cases, packages and shop moments (mapi archives).
package localserver;

/**
 * The endpoints of cases, packages and shop moments, each computing its archive from the state and the request.
 */
final class CaseApi {

    private CaseApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
