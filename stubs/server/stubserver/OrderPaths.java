/*
 * Part of the stand-in backend (see StubServer): orders (paged by status, detail, tracks, credit check, signing).
 */
package stubserver;

class OrderPaths {

    static void register(StubServer server) {
    }
}
