/*
 * STAND-IN backend's in-memory store (see StubBackend).
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The e-mail addresses a password reset was sent to. */
    public final List<String> passwordResets = new ArrayList<>();
    /** Each feedback's fields (email, topic, content). */
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    public final List<InstagramAccount> instagramAccounts = new ArrayList<>();
    public final List<FacebookAccount> facebookAccounts = new ArrayList<>();
    /** The comments on all profiles, oldest first. */
    public final List<Comment> comments = new ArrayList<>();
    /** The chat server the IM tokens are set on as passwords, when one runs. */
    public ChatServer chat;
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
        public int age;
        /** "active", "disabled", "error" (127) or "suspended" (150 with suspendReason). */
        public String state = "active";
        public String suspendReason;
        /** The username the server gave the account in place of the one the user knows (128). */
        public String renamedTo;
        public boolean agree_service_privacy;
        /** The Facebook account it logs in with, and the GPS position of that log-in. */
        public String facebook_id;
        public String last_position;
        /** The profile's about texts: headline, about_me, about_my_match, firstidea, my_hobby. */
        public final Map<String, String> about = new LinkedHashMap<>();
        /** The public album in its order, the extra album ("9") and the private one ("11"). */
        public final List<Picture> pictures = new ArrayList<>();
        public final List<Picture> extraPictures = new ArrayList<>();
        public final List<Picture> privatePictures = new ArrayList<>();
        /** Sign-up answers: "year-month-day", gender keys sum, income key, living-with total. */
        public String birthday;
        public String lookingfor;
        public String income;
        public String live_with;
        /** The sign-up photo: the uploaded file, or the picked photo's URL. */
        public byte[] photo;
        public String picture_url;
    }

    /** A photo of an album; active 0 is approved. */
    public static class Picture {
        public String item_id;
        public String url;
        public int active;
    }

    /** An Instagram account; each of its media is one image URL, or several for a carousel. */
    public static class InstagramAccount {
        public String username;
        public String password;
        public String token = UUID.randomUUID().toString();
        public final List<List<String>> media = new ArrayList<>();
    }

    /** A Facebook account: its profile, its picture (null: the silhouette) and its photos' URLs. */
    public static class FacebookAccount {
        public String id;
        public String email;
        public String password;
        public String token = UUID.randomUUID().toString();
        public final List<String> photos = new ArrayList<>();
        public String first_name;
        public String last_name = "";
        public String birthday;
        public String gender;
        public String picture;
    }

    public InstagramAccount addInstagramAccount(String username, String password) {
        InstagramAccount account = new InstagramAccount();
        account.username = username;
        account.password = password;
        instagramAccounts.add(account);
        return account;
    }

    public FacebookAccount addFacebookAccount(String email, String password) {
        FacebookAccount account = new FacebookAccount();
        account.id = String.valueOf(nextId++);
        account.email = email;
        account.password = password;
        facebookAccounts.add(account);
        return account;
    }

    /** The Facebook account of this access token, or null. */
    public FacebookAccount facebookByToken(String token) {
        for (FacebookAccount account : facebookAccounts) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    /** A new picture id. */
    public String newItemId() {
        return String.valueOf(nextId++);
    }

    /** A comment on a profile. */
    public static class Comment {
        public String comment_id;
        public Account profile;
        public Account poster;
        public String text;
        /** "1" shown, "2" hidden by the profile's owner, "0" not yet public. */
        public String active = "1";
        /** The username a reply answers, and the comment it answers. */
        public String reply_to = "";
        public String replyToId = "";
        /** The ids of the users who like it. */
        public final Set<String> votes = new HashSet<>();
    }

    public Comment addComment(Account profile, Account poster, String text) {
        Comment comment = new Comment();
        comment.comment_id = String.valueOf(nextId++);
        comment.profile = profile;
        comment.poster = poster;
        comment.text = text;
        comments.add(comment);
        return comment;
    }

    public Comment comment(String commentId) {
        for (Comment comment : comments) {
            if (comment.comment_id.equals(commentId)) {
                return comment;
            }
        }
        return null;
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

    /** Starts a new session of the account, with a new IM token. */
    public String newSession(Account account) {
        account.session_id = UUID.randomUUID().toString();
        newImToken(account);
        return account.session_id;
    }

    /** Gives the account a new IM token: its password on the chat server. */
    public String newImToken(Account account) {
        account.im_token = UUID.randomUUID().toString();
        if (chat != null) {
            chat.setPassword(account.real_username, account.im_token);
        }
        return account.im_token;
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
        map.put("facebook_id", account.facebook_id);
        map.put("agree_service_privacy", account.agree_service_privacy);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("pictures", account.pictures);
        info.put("extra_pictures", Map.of("9", account.extraPictures));
        info.put("private_pictures", account.privatePictures);
        map.put("complete_profile_info", info);
        return map;
    }
}
