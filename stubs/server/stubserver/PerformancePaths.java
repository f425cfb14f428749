/*
 * Part of the stand-in backend (see StubServer): performance, income and bank cards.
 */
package stubserver;

class PerformancePaths {

    static void register(StubServer server) {
    }
}
