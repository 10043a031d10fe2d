// The local server's endpoints for the merchant account screens (linked accounts, account details, sub-accounts).
package localserver;

/**
 * The endpoints of the merchant account screens (linked accounts, account details, sub-accounts), each computing its answer from the state and the request.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
