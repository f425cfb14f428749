/*
 * Part of the stand-in backend (see StubServer): the message centre, push message status and the
 * push registration id.
 */
package stubserver;

class MessagePaths {

    static void register(StubServer server) {
    }
}
