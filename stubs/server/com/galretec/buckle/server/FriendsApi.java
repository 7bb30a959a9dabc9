/* Part of the backend stand-in (see BackendServer): the paths of the friends tab: promotion, team, inviting. */
package com.galretec.buckle.server;

final class FriendsApi {

    private FriendsApi() {
    }

    static void register(BackendServer s) {
    }
}
