/*
 * STAND-IN backend (see StubBackend): the session probe and the IM tokens (the users' passwords on
 * the chat server).
 */
package stubs.backend;

import java.util.Map;

public class ImRoutes {
    static void install(StubBackend backend) {
        // A session the server no longer knows has expired.
        backend.route("notice/getNewMessages", request -> request.account() == null
                ? StubBackend.Request.error("100", "Session expired.") : StubBackend.Request.ok());
        backend.route("im/getSig", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return StubBackend.Request.error("100", "Session expired.");
            }
            Map<String, Object> answer = StubBackend.Request.ok();
            answer.put("sig", request.store.newImToken(account));
            return answer;
        });
    }
}
