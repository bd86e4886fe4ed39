/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

class PaymentRoutes {
    static void register(BackendServer s) {
    }
}
