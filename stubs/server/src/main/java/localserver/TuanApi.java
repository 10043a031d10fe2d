// The local server's endpoints for coupon verification, its records and the consumption statistics.
package localserver;

/**
 * The endpoints of coupon verification, its records and the consumption statistics, each computing its answer from the state and the request.
 */
final class TuanApi {

    private TuanApi() {
    }

    static void register(LocalServer server, State state) {
    }
}
