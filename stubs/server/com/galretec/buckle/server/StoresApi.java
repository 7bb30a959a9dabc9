/* Part of the backend stand-in (see BackendServer): the paths of home, stores, city, search, messages and notices. */
package com.galretec.buckle.server;

final class StoresApi {

    private StoresApi() {
    }

    static void register(BackendServer s) {
    }
}
