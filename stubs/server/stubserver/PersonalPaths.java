/*
 * Part of the stand-in backend (see StubServer): personal pages, settings, help, feedback and the order process.
 */
package stubserver;

class PersonalPaths {

    static void register(StubServer server) {
    }
}
