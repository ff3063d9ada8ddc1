/*
 * STAND-IN backend (see StubBackend): the Facebook Graph server's log-in, "me" and profile picture
 * for the Facebook SDK stand-in, and the app's log-in with a Facebook account.
 */
package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class FacebookRoutes {
    static void install(StubBackend backend) {
        // Unlike the Graph API, whose oauth/access_token endpoint exchanges an app's client id,
        // secret and authorization code, this stub trades a user's e-mail and password for the
        // stored token.
        backend.route("graph/oauth/access_token", request -> {
            for (Store.FacebookAccount account : request.store.facebookAccounts) {
                if (account.email.equalsIgnoreCase(request.param("email")) && account.password.equals(request.param("password"))) {
                    return Map.of("access_token", account.token, "user_id", account.id);
                }
            }
            return graphError("The e-mail or password you entered is incorrect.");
        });
        backend.route("graph/me", request -> {
            Store.FacebookAccount account = request.store.facebookByToken(request.param("access_token"));
            if (account == null) {
                return graphError("Invalid OAuth access token.");
            }
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("id", account.id);
            me.put("first_name", account.first_name);
            me.put("last_name", account.last_name);
            me.put("email", account.email);
            me.put("birthday", account.birthday);
            me.put("gender", account.gender);
            return me;
        });
        // "graph/{id}/picture": with redirect=false, where the picture is and whether it is the
        // default silhouette.
        backend.route("graph/*", request -> {
            String[] path = request.path.split("/");
            for (Store.FacebookAccount account : request.store.facebookAccounts) {
                if (path.length == 3 && path[1].equals(account.id) && path[2].equals("picture")) {
                    boolean silhouette = account.picture == null;
                    String url = silhouette ? backend.baseUrl() + "graph/silhouette.png" : account.picture;
                    // The redirect parameter is ignored here, so the answer is always this JSON;
                    // the Graph API instead redirects to the image itself unless redirect=false is
                    // given.
                    return Map.of("data", Map.of("url", url, "is_silhouette", silhouette));
                }
            }
            return graphError("Unsupported get request.");
        });
        backend.route("user/login_fb", request -> {
            Store.FacebookAccount facebook = request.store.facebookByToken(request.param("facebook_token"));
            if (facebook == null || !facebook.id.equals(request.param("facebook_id"))) {
                return StubBackend.Request.error("101", "Facebook authorization failed.");
            }
            for (Store.Account account : request.store.accounts.values()) {
                if (facebook.id.equals(account.facebook_id)) {
                    account.last_position = request.param("gps_latitude") + "," + request.param("gps_longitude");
                    return request.store.login(account);
                }
            }
            return StubBackend.Request.error("109", "This Facebook account is not registered.");
        });
    }

    private static Map<String, Object> graphError(String message) {
        return Map.of("error", Map.of("message", message, "type", "OAuthException"));
    }
}
