/*
 * STAND-IN backend (see StubBackend): logging in, restoring a disabled account, the service and
 * privacy consent, the user's profile texts, password reset requests and feedback.
 */
package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginRoutes {
    static void install(StubBackend backend) {
        backend.route("user/login", request -> {
            Store.Account account = withPassword(request);
            return account == null ? wrongPassword() : request.store.login(account);
        });
        backend.route("user/enable", request -> {
            Store.Account account = withPassword(request);
            if (account == null) {
                return wrongPassword();
            }
            if ("disabled".equals(account.state)) {
                account.state = "active";
            }
            return request.store.login(account);
        });
        backend.route("user/service_privacy", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return sessionExpired();
            }
            account.agree_service_privacy = Boolean.parseBoolean(request.param("agree"));
            return StubBackend.Request.ok();
        });
        backend.route("user/profile", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return sessionExpired();
            }
            Map<String, Object> profile = StubBackend.Request.ok();
            profile.put("about", account.about);
            return profile;
        });
        backend.route("user/forgot_password", request -> {
            for (Store.Account account : request.store.accounts.values()) {
                if (request.param("email").equalsIgnoreCase(account.email)) {
                    request.store.passwordResets.add(account.email);
                    return StubBackend.Request.ok();
                }
            }
            return StubBackend.Request.error("102", "No account uses this e-mail address.");
        });
        backend.route("feedback/send", request -> {
            if (request.param("content").trim().isEmpty()) {
                return StubBackend.Request.error("103", "The message is empty.");
            }
            request.store.feedbacks.add(new LinkedHashMap<>(request.params));
            return StubBackend.Request.ok();
        });
    }

    /** The account named by the request's username (or e-mail) if the password is its own. */
    private static Store.Account withPassword(StubBackend.Request request) {
        Store.Account account = request.store.byLogin(request.param("username"));
        return account != null && account.password.equals(request.param("password")) ? account : null;
    }

    private static Object wrongPassword() {
        return StubBackend.Request.error("101", "Wrong username or password.");
    }

    private static Object sessionExpired() {
        return StubBackend.Request.error("100", "Your session has expired.");
    }
}
