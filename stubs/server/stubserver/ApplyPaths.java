/*
 * Part of the stand-in backend (see StubServer): electronic applications and pending orders.
 */
package stubserver;

class ApplyPaths {

    static void register(StubServer server) {
    }
}
