/* Part of the backend stand-in (see BackendServer): the paths of one area of the app. */
package backend;

class MiscRoutes {
    static void register(BackendServer s) {
    }
}
