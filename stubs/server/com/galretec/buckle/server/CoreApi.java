/* Part of the backend stand-in (see BackendServer): the paths of the start screens (home, me, mall, friend tabs). */
package com.galretec.buckle.server;

final class CoreApi {

    private CoreApi() {
    }

    static void register(BackendServer s) {
    }
}
