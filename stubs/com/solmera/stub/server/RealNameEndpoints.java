/*
 * STAND-IN SDK server (see SdkServer): the anti-addiction heartbeat (/fcm on the beat host). It answers each beat of
 * the signed-in account from the age of the id number it holds: a player under 18 is told to stop (ret 1 and the
 * message the SDK shows), anyone else may go on.
 */
package com.solmera.stub.server;

final class RealNameEndpoints {

    private RealNameEndpoints() {
    }

    static void register(SdkServer server) {
        server.route("/fcm", (params, state) -> {
            ServerState.Account account = state.session(params);
            state.report("/fcm", params);
            int age = AccountEndpoints.age(account.idCard);
            if (age >= 0 && age < 18) {
                throw new SdkServer.Failure(1, "根据防沉迷规定，未成年用户无法继续游戏");
            }
            return "";
        });
    }
}
