/*
 * Part of the stand-in backend (see StubServer): photos.
 */
package stubserver;

class PhotoPaths {

    static void register(StubServer server) {
    }
}
