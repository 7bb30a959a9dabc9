/* Part of the backend stand-in (see BackendServer): the paths of the pay password and password-free payment. */
package com.galretec.buckle.server;

final class PayPasswordApi {

    private PayPasswordApi() {
    }

    static void register(BackendServer s) {
    }
}
