/*
 * Part of the stand-in backend (see StubServer): smart matching (labels, qualifications, matched and recommended lenders, submitting orders).
 */
package stubserver;

class SmartPaths {

    static void register(StubServer server) {
    }
}
