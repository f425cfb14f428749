/*
 * Part of the stand-in backend (see StubServer): the province, city and district lists.
 */
package stubserver;

class RegionPaths {

    static void register(StubServer server) {
    }
}
