/*
 * Part of the stand-in backend (see StubServer): the order process steps and the web page uploads.
 */
package stubserver;

class ProcessPaths {

    static void register(StubServer server) {
    }
}
