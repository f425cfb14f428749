/*
 * Part of the stand-in backend (see StubServer): check-number requests, institution classes and signed companies.
 */
package stubserver;

class CheckNumberPaths {

    static void register(StubServer server) {
    }
}
