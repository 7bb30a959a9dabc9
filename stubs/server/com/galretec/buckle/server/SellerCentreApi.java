/* Part of the backend stand-in (see BackendServer): the paths of the seller centre. */
package com.galretec.buckle.server;

final class SellerCentreApi {

    private SellerCentreApi() {
    }

    static void register(BackendServer s) {
    }
}
