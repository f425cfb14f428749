/*
 * Part of the stand-in backend (see StubServer): registering an agent.
 */
package stubserver;

class RegisterPaths {

    static void register(StubServer server) {
    }
}
