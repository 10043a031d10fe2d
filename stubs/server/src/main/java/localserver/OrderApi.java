// The local server's endpoints for bookings and paid orders (mapi archives).
package localserver;

/**
 * The endpoints of bookings and paid orders, each computing its archive from the state and the request.
 */
final class OrderApi {

    private OrderApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
