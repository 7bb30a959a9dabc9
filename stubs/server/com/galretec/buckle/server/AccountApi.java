/* Part of the backend stand-in (see BackendServer): the paths of log in, register, passwords, profile, settings, real-name check. */
package com.galretec.buckle.server;

final class AccountApi {

    private AccountApi() {
    }

    static void register(BackendServer s) {
    }
}
