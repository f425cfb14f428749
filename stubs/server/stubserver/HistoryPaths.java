/*
 * Part of the stand-in backend (see StubServer): upload history, files by review status and lenders' templates.
 */
package stubserver;

class HistoryPaths {

    static void register(StubServer server) {
    }
}
