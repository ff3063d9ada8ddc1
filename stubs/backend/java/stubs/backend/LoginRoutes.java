/*
 * STAND-IN backend (see StubBackend): logging in.
 */
package stubs.backend;

public class LoginRoutes {
    static void install(StubBackend backend) {
        backend.route("user/login", request -> {
            Store.Account account = request.store.byLogin(request.param("username"));
            if (account == null || !account.password.equals(request.param("password"))) {
                return StubBackend.Request.error("101", "Wrong username or password.");
            }
            return request.store.login(account);
        });
    }
}
