/*
 * Part of the stand-in backend (see StubServer): a customer's materials and orders (file lists by group and type, files attached to orders, submitted and waiting orders).
 */
package stubserver;

class MaterialPaths {

    static void register(StubServer server) {
    }
}
