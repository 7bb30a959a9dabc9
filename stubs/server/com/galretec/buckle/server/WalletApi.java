/* Part of the backend stand-in (see BackendServer): the paths of the wallet: balance, bills, coins, bank cards, withdrawals, addresses. */
package com.galretec.buckle.server;

final class WalletApi {

    private WalletApi() {
    }

    static void register(BackendServer s) {
    }
}
