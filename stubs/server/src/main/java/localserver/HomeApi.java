// The local server's endpoints for the home tabs (workbench, message centre, mine), the config and the profile (mapi archives).
package localserver;

/**
 * The endpoints of the home tabs (workbench, message centre, mine), the config and the profile, each computing its archive from the state and the request.
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
