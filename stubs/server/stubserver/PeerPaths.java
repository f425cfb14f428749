/*
 * Part of the stand-in backend (see StubServer): peer exchange (cooperation and recruitment messages).
 */
package stubserver;

class PeerPaths {

    static void register(StubServer server) {
    }
}
