/*
 * STAND-IN backend's in-memory store (see StubBackend).
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextId = 1000;

    /** An app account. */
    public static class Account {
        public String usr_id;
        public String username;
        public String real_username;
        public String email;
        public String password;
        public String session_id;
        public String im_token;
        public String gender = "1";
        public String country_name = "";
        public String state_name = "";
        public String city = "";
        /** "active", "disabled", "error" (127) or "suspended" (150 with suspendReason). */
        public String state = "active";
        public String suspendReason;
        /** The username the server gave the account in place of the one the user knows (128). */
        public String renamedTo;
        /** Sign-up answers: "year-month-day", gender keys sum, income key, living-with total. */
        public String birthday;
        public String lookingfor;
        public String income;
        public String live_with;
        /** The sign-up photo: the uploaded file, or the picked photo's URL. */
        public byte[] photo;
        public String picture_url;
    }

    public Account addAccount(String username, String email, String password) {
        Account account = new Account();
        account.usr_id = String.valueOf(nextId++);
        account.username = username;
        account.real_username = username;
        account.email = email;
        account.password = password;
        accounts.put(account.usr_id, account);
        return account;
    }

    /** The account whose username or e-mail is this name. */
    public Account byLogin(String name) {
        for (Account account : accounts.values()) {
            if (name.equalsIgnoreCase(account.username) || name.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    public Account bySession(String sessionId) {
        for (Account account : accounts.values()) {
            if (sessionId != null && sessionId.equals(account.session_id)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Logs the account in: its user with a new session, or the error its state gives.
     */
    public Object login(Account account) {
        if ("disabled".equals(account.state)) {
            return StubBackend.Request.error("107", "This account has been disabled.");
        } else if ("error".equals(account.state)) {
            return StubBackend.Request.error("127", "Account error.");
        } else if ("suspended".equals(account.state)) {
            return StubBackend.Request.error("150", account.suspendReason);
        } else if (account.renamedTo != null) {
            String newName = account.renamedTo;
            account.username = newName;
            account.real_username = newName;
            account.renamedTo = null;
            return StubBackend.Request.error("128", "Your username has been changed to: " + newName);
        }
        newSession(account);
        return userJson(account);
    }

    /** Starts a new session of the account. */
    public String newSession(Account account) {
        account.session_id = UUID.randomUUID().toString();
        return account.session_id;
    }

    /** The account as the app's UserBean reads it. */
    public Map<String, Object> userJson(Account account) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errcode", "");
        map.put("usr_id", account.usr_id);
        map.put("username", account.username);
        map.put("real_username", account.real_username);
        map.put("gender", account.gender);
        map.put("country_name", account.country_name);
        map.put("state_name", account.state_name);
        map.put("city", account.city);
        map.put("session_id", account.session_id);
        map.put("im_token", account.im_token);
        List<Object> pictures = new ArrayList<>();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("pictures", pictures);
        map.put("complete_profile_info", info);
        return map;
    }
}
