/*
 * Part of the stand-in backend (see StubServer): customers.
 */
package stubserver;

class CustomerPaths {

    static void register(StubServer server) {
    }
}
