// The local server's endpoints for the bills, settlements and withdrawals.
package localserver;

/**
 * The endpoints of the bills, settlements and withdrawals, each computing its answer from the state and the request.
 */
final class BillApi {

    private BillApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
