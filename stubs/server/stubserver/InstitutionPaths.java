/*
 * Part of the stand-in backend (see StubServer): institutions, lenders, products, company news and templates.
 */
package stubserver;

class InstitutionPaths {

    static void register(StubServer server) {
    }
}
