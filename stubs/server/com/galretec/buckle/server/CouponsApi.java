/* Part of the backend stand-in (see BackendServer): the paths of coupons and paying shops. */
package com.galretec.buckle.server;

final class CouponsApi {

    private CouponsApi() {
    }

    static void register(BackendServer s) {
    }
}
