/*
 * Part of the stand-in backend (see StubServer): uploading an order's and a customer's materials, order materials by status, customer info and follow-ups.
 */
package stubserver;

class UploadPaths {

    static void register(StubServer server) {
    }
}
