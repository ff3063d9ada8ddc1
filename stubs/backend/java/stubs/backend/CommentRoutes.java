/*
 * STAND-IN backend (see StubBackend): the comments on profiles, their likes, deleting (by the
 * poster), hiding and restoring (by the profile's owner) and replies.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentRoutes {
    static void install(StubBackend backend) {
        backend.route("comments/list", request -> {
            Store.Account asker = request.account();
            Store.Account profile = request.store.accounts.get(request.param("usr_id"));
            if (asker == null || profile == null) {
                return asker == null ? sessionExpired() : noSuchUser();
            }
            List<Object> list = new ArrayList<>();
            for (Store.Comment comment : request.store.comments) {
                if (comment.profile == profile) {
                    list.add(json(comment, asker));
                }
            }
            Map<String, Object> answer = StubBackend.Request.ok();
            answer.put("comments", list);
            return answer;
        });
        backend.route("comments/vote", request -> act(request, null, (asker, comment) -> {
            if (!comment.votes.remove(asker.usr_id)) {
                comment.votes.add(asker.usr_id);
            }
        }));
        backend.route("comments/delete", request -> act(request, "poster",
                (asker, comment) -> request.store.comments.remove(comment)));
        backend.route("comments/hide", request -> act(request, "profile",
                (asker, comment) -> comment.active = Boolean.parseBoolean(request.param("hide")) ? "2" : "1"));
        backend.route("comments/reply", request -> {
            Store.Account asker = request.account();
            Store.Account profile = request.store.accounts.get(request.param("usr_id"));
            Store.Comment answered = request.store.comment(request.param("replyToId"));
            if (asker == null) {
                return sessionExpired();
            } else if (profile == null || request.store.byLogin(request.param("reply_to")) == null) {
                return noSuchUser();
            } else if (!request.param("replyToId").isEmpty() && (answered == null || answered.profile != profile)) {
                return noSuchComment();
            } else if (request.param("text").trim().isEmpty()) {
                return StubBackend.Request.error("103", "The comment is empty.");
            }
            Store.Comment comment = request.store.addComment(profile, asker, request.param("text"));
            comment.reply_to = request.param("reply_to");
            comment.replyToId = request.param("replyToId");
            return StubBackend.Request.ok();
        });
    }

    /** A change to one comment by the session's user. */
    interface Action {
        void apply(Store.Account asker, Store.Comment comment);
    }

    /**
     * Applies the action to the comment named by comment_id; only its poster or its profile's
     * owner may, when who names one of them.
     */
    private static Object act(StubBackend.Request request, String who, Action action) {
        Store.Account asker = request.account();
        Store.Comment comment = request.store.comment(request.param("comment_id"));
        if (asker == null) {
            return sessionExpired();
        } else if (comment == null) {
            return noSuchComment();
        } else if ("poster".equals(who) && comment.poster != asker || "profile".equals(who) && comment.profile != asker) {
            return StubBackend.Request.error("106", "You may not change this comment.");
        }
        action.apply(asker, comment);
        return StubBackend.Request.ok();
    }

    /** The comment as the app's ProfileCommentBean reads it, for this asker. */
    private static Map<String, Object> json(Store.Comment comment, Store.Account asker) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", comment.poster.username);
        user.put("age", String.valueOf(comment.poster.age));
        user.put("gender", comment.poster.gender);
        user.put("city", comment.poster.city);
        user.put("state", comment.poster.state_name);
        user.put("country", comment.poster.country_name);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("comment_id", comment.comment_id);
        map.put("usr_id", comment.profile.usr_id);
        map.put("poster_id", comment.poster.usr_id);
        map.put("text", comment.text);
        map.put("active", comment.active);
        map.put("reply_to", comment.reply_to);
        map.put("replyToId", comment.replyToId);
        map.put("vote_count", comment.votes.size());
        map.put("voted", comment.votes.contains(asker.usr_id) ? 1 : 0);
        map.put("user_item", user);
        return map;
    }

    private static Object sessionExpired() {
        return StubBackend.Request.error("100", "Your session has expired.");
    }

    private static Object noSuchUser() {
        return StubBackend.Request.error("104", "No such user.");
    }

    private static Object noSuchComment() {
        return StubBackend.Request.error("105", "This comment no longer exists.");
    }
}
