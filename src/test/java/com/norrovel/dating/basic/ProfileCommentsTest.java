/*
 * Checks the comment list on ann's Main page, fed by a stub store built in setUp: bob's comment
 * liked once by cat, cat's comment with active "2", and ann's own reply to bob's comment. After
 * login, waitForAnswers waits for the OkHttp dispatcher to go idle, drains the main looper and
 * forces a 480×4000 layout so the RecyclerView binds its rows and findViewHolderForAdapterPosition
 * can return them. The tests click like, hide and restore, delete through an action sheet and
 * reply through an alert dialog, then check both the rows and the store. The test instance is
 * registered on the default EventBus to record DeleteCommentEvent ids.
 */
package com.norrovel.dating.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.TestSupport;
import com.norrovel.dating.basic.main.MainActivity;
import com.norrovel.dating.basic.model.DeleteCommentEvent;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.sign.LoginActivityTest;
import com.norrovel.dating.sign.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ProfileCommentsTest {
    private StubBackend backend;
    private Store.Account ann;
    /**
     * Bob's comment, already voted for by cat, so its count starts at one.
     */
    private Store.Comment liked;
    /**
     * Cat's comment with active "2"; its row shows the hidden text and a Restore button.
     */
    private Store.Comment hidden;
    /**
     * Ann's reply to bob's comment, linked by replyToId and reply_to; its row shows the delete
     * control, while bob's does not.
     */
    private Store.Comment reply;
    /**
     * Set by openMain; every row helper reads it, so openMain must run first.
     */
    private RecyclerView list;
    /**
     * Ids from DeleteCommentEvent in the order they arrive; stays empty when a delete fails.
     */
    private final List<String> deleted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        ann = backend.store.addAccount("ann", "ann@example.com", "secret1");
        // Agreed, with all five about texts filled, so neither the consent nor the completion
        // dialog opens over the list.
        ann.agree_service_privacy = true;
        for (String key : new String[]{"headline", "about_me", "about_my_match", "firstidea", "my_hobby"}) {
            ann.about.put(key, "Some words");
        }
        Store.Account bob = backend.store.addAccount("bob", "bob@example.com", "secret1");
        // Bob's age and place make the location line "30, Man · Austin, TX, USA" checked in the
        // first test.
        bob.age = 30;
        bob.city = "Austin";
        bob.state_name = "TX";
        bob.country_name = "USA";
        Store.Account cat = backend.store.addAccount("cat", "cat@example.com", "secret1");
        cat.gender = "2";
        // The comments are added in the order the rows appear: 0 is bob's, 1 is cat's, 2 is ann's
        // reply.
        liked = backend.store.addComment(ann, bob, "Nice profile");
        liked.votes.add(cat.usr_id);
        hidden = backend.store.addComment(ann, cat, "Hello there");
        hidden.active = "2";
        reply = backend.store.addComment(ann, ann, "Thanks");
        reply.reply_to = "bob";
        reply.replyToId = liked.comment_id;
        // Registered here and unregistered in tearDown, so a failing test does not leave this
        // instance on the shared bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onDeleteComment(DeleteCommentEvent event) {
        deleted.add(event.getCommentId());
    }

    /** Logs in and waits for the Main page's list of comments. */
    private void openMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "ann", "secret1");
        TestSupport.waitFor(() -> App.getCurrentUser() != null);
        MainActivity main = TestSupport.openNext(login, MainActivity.class);
        // Looked up before waiting, since waitForAnswers lays this list out.
        list = main.findViewById(R.id.rvComments);
        waitForAnswers();
    }

    /** Waits until every request has been answered, and the list has been laid out. */
    private void waitForAnswers() {
        TestSupport.waitFor(() -> RestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Measured and laid out by hand at a fixed 480×4000 so every row gets a view holder; a
        // position left unbound returns null and row() would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return row(position).findViewById(id);
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    @Test
    public void listShowsEachCommentInItsState() {
        openMain();
        // The three comments from setUp, including the hidden one.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("bob", text(0, R.id.tvCommentsUserName).getText().toString());
        assertEquals("30, Man · Austin, TX, USA", text(0, R.id.tvCommentsLocation).getText().toString());
        assertEquals("Nice profile", text(0, R.id.tvCommentsContent).getText().toString());
        // Cat's vote gives 1, and the counter is not selected because ann has not voted.
        assertEquals("1", text(0, R.id.tvLikeCounts).getText().toString());
        assertFalse(text(0, R.id.tvLikeCounts).isSelected());
        assertEquals("Hide", text(0, R.id.tvHideComments).getText().toString());
        assertEquals(View.GONE, visibility(0, R.id.fl_delet_comment));

        // The hidden comment's text is replaced by profile_comment_hidden, and its reply-and-like
        // bar is gone.
        assertEquals(App.getInstance().getString(R.string.profile_comment_hidden),
                text(1, R.id.tvCommentsContent).getText().toString());
        assertEquals("Restore", text(1, R.id.tvHideComments).getText().toString());
        assertEquals(View.GONE, visibility(1, R.id.llReplyAndLike));

        TextView content = text(2, R.id.tvCommentsContent);
        // The reply shows "@bob " before its text; the clickable span ends at 5, so it covers the
        // four characters of "@bob" plus the space.
        assertEquals("@bob Thanks", content.getText().toString());
        assertEquals(View.VISIBLE, visibility(2, R.id.fl_delet_comment));
        assertEquals(View.GONE, visibility(2, R.id.tvRepayComments));
        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(5, spanned.getSpanEnd(spans[0]));
        // Clicking the span opens the reply dialog for bob's comment.
        spans[0].onClick(content);
        assertEquals("Reply to @bob", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The blank middle of the name line belongs to the row, which replies to its poster.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        View line = (View) text(0, R.id.tvCommentsUserName).getParent();
        int[] at = new int[2], origin = new int[2];
        line.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Window positions of the line and the list are subtracted, then half the line's size is
        // added, to give the line's centre in the list's own coordinates, which dispatchTouchEvent
        // on the list uses.
        float x = at[0] - origin[0] + line.getWidth() / 2f, y = at[1] - origin[1] + line.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap; idling runs the click that was
        // posted for it.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Reply to @bob", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void likeThenUnlike() {
        openMain();
        // Liking adds ann's id to the votes, so 1 becomes 2 and the counter is selected.
        TestSupport.click(text(0, R.id.tvLikeCounts));
        waitForAnswers();
        assertEquals("2", text(0, R.id.tvLikeCounts).getText().toString());
        assertTrue(text(0, R.id.tvLikeCounts).isSelected());
        assertTrue(liked.votes.contains(ann.usr_id));

        // A second click takes ann's vote off again, leaving cat's alone.
        TestSupport.click(text(0, R.id.tvLikeCounts));
        waitForAnswers();
        assertEquals("1", text(0, R.id.tvLikeCounts).getText().toString());
        assertFalse(text(0, R.id.tvLikeCounts).isSelected());
        assertEquals(1, liked.votes.size());
    }

    /** Opens the action sheet of the row and picks Delete. */
    private void delete(int position) {
        // The delete control only opens an action sheet, whose first item must read Delete.
        TestSupport.click(row(position).findViewById(R.id.fl_delet_comment));
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.llSheetItems);
        assertEquals("Delete", ((TextView) items.getChildAt(0)).getText().toString());
        TestSupport.click(items.getChildAt(0));
        waitForAnswers();
    }

    @Test
    public void deleteOwnCommentAndAFailureKeepsTheRow() {
        openMain();
        // With the reply removed from the store, the backend's delete fails: the row stays, a
        // toast shows and no event is posted.
        backend.store.comments.remove(reply);
        delete(2);
        assertEquals("This comment no longer exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(deleted.isEmpty());

        // Put back, the same delete succeeds: the adapter drops to two and one DeleteCommentEvent
        // carries the reply's id.
        backend.store.comments.add(reply);
        delete(2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(backend.store.comments.contains(reply));
        assertEquals(reply.comment_id, deleted.get(0));
    }

    /** Replies to the first comment with this text; the toast shown, if any. */
    private String reply(String text) {
        // Reset so the returned text can only come from this reply.
        ShadowToast.reset();
        TestSupport.click(text(0, R.id.tvRepayComments));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reply to @bob", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(text);
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForAnswers();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hideRestoreAndReply() {
        openMain();
        // Hiding sets the comment's active to "2" in the store and switches the row to its hidden
        // form.
        TestSupport.click(text(0, R.id.tvHideComments));
        waitForAnswers();
        assertEquals("2", liked.active);
        assertEquals("Restore", text(0, R.id.tvHideComments).getText().toString());
        assertEquals(View.GONE, visibility(0, R.id.llReplyAndLike));

        // Restoring sets active back to "1" and shows the text again.
        TestSupport.click(text(0, R.id.tvHideComments));
        waitForAnswers();
        assertEquals("1", liked.active);
        assertEquals("Nice profile", text(0, R.id.tvCommentsContent).getText().toString());

        // An empty text is refused with a toast and no comment is added.
        assertEquals("The comment is empty.", reply(""));
        assertEquals(3, list.getAdapter().getItemCount());
        reply("Hi bob");
        // The new reply becomes row 3 only after its answers are handled, so the count is polled
        // first.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        waitForAnswers();
        assertEquals("@bob Hi bob", text(3, R.id.tvCommentsContent).getText().toString());
        // Index 3 of the store's list is the added comment, after the three from setUp; it points
        // to bob's comment and was posted by ann.
        Store.Comment added = backend.store.comments.get(3);
        assertEquals(liked.comment_id, added.replyToId);
        assertEquals(ann, added.poster);
    }
}
