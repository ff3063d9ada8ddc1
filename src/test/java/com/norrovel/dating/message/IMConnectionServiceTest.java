/*
 * Drives the chat connection service end to end under Robolectric against the stub backend and a
 * live chat server. Each test creates accounts in the backend store, logs in through the REST
 * client to save a user, then starts the service and reads the outcome from the "im_login_state"
 * cache entry, the events gathered by the two subscriber methods, and the local message database.
 * The chat server is started once and shared by every test in the class, and its host and port are
 * written to the cache before each test. Extra connections opened by other() act as second devices
 * or senders.
 */
package com.norrovel.dating.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SendXInfoExtension;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.service.IMConnectionService;
import com.norrovel.dating.sign.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.backend.ChatServer;
import stubs.backend.Store;
import stubs.backend.StubBackend;

/**
 * The chat connection service against the stub backend and a real chat server (Prosody).
 */
@RunWith(RobolectricTestRunner.class)
public class IMConnectionServiceTest {
    /**
     * Started by the first setUp and kept across tests; only stopChat stops it and resets it to
     * null.
     */
    private static ChatServer chat;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the event bus subscribers on whatever thread posts each event, so copy-on-write
     * lists let a test read them while more events may still arrive.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Every connection opened by other(), so tearDown can shut each one down even when a test
     * fails partway.
     */
    private final List<XMPPTCPConnection> others = new ArrayList<>();
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // Only the first test pays for starting the server; later tests reuse it.
        if (chat == null) {
            chat = ChatServer.start(app.getString(R.string.im_server_domain));
        }
        backend = TestSupport.startBackend();
        // Gives the store the chat server; the tests then expect accounts it creates to log in
        // there with their IM token.
        backend.store.chat = chat;
        // The app's chat host and port come from these cache keys, so they point it at the test
        // server; the port is stored as a string.
        ACache.get(app).put("im_host", chat.host);
        ACache.get(app).put("im_port", String.valueOf(chat.port));
        // Registered after the setup steps that can throw, and unregistered first in tearDown.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLoginState(IMLoginStateEvent event) {
        states.add(event.state);
    }

    @Subscribe
    public void onMessage(Msg msg) {
        received.add(msg.content);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Helper connections go down before the app's own, so none of them outlives the test.
        for (XMPPTCPConnection connection : others) {
            connection.instantShutdown();
        }
        // Ends the app's connection so the next test starts without one.
        IMManager.getInstance().closeConnection(true);
        backend.stop();
    }

    @AfterClass
    public static void stopChat() {
        chat.stop();
        chat = null;
    }

    @Test
    public void loginConnectsWithImToken() throws Exception {
        Store.Account account = backend.store.addAccount("amy", "amy@x.com", "secret");
        UserBean user = login("amy");
        String room = "club@conference." + chat.domain;
        // Releases the DAO before writing to the same database file directly.
        new MessageDao().closeRealm();
        SQLiteDatabase db = db();
        // A saved group room, which the successful login is expected to join (checked below).
        db.execSQL("INSERT INTO group_chat VALUES (?)", new Object[]{room});
        db.close();
        user.setIm_token("wrong");
        App.saveUser();
        // The wrong token must give FAIL first, so the second run shows recovery on a fresh start.
        runService(StartServiceType.TYPE.LOGIN);
        assertEquals("FAIL", state());

        user.setIm_token(account.im_token);
        App.saveUser();
        IMConnectionService service = runService(StartServiceType.TYPE.LOGIN);
        assertEquals("SUCCESS", state());
        // Both attempts arrive through onLoginState in order, and nothing else was posted.
        assertEquals(Arrays.asList("FAIL", "SUCCESS"), states);
        XMPPTCPConnection connection = IMManager.getInstance().getConnection();
        assertEquals("amy@" + chat.domain, XmppStringUtils.parseBareJid(connection.getUser()));
        assertTrue(CarbonManager.getInstanceFor(connection).getCarbonsEnabled());
        assertTrue(MultiUserChatManager.getInstanceFor(connection).getJoinedRooms().contains(room));
        // The service ran in the foreground with the app icon on its notification.
        assertEquals(R.drawable.ic_launcher, shadowOf(service).getLastForegroundNotification().icon);

        // A RESTART while connected takes a new token and keeps the chat up.
        runService(StartServiceType.TYPE.RESTART);
        assertEquals("SUCCESS", state());
        assertTrue(connection.isAuthenticated());
        assertEquals(account.im_token, App.getCurrentUser().getIm_token());
    }

    @Test
    public void restartWithExpiredSessionLogsInAgain() throws Exception {
        Store.Account account = backend.store.addAccount("cat", "cat@x.com", "secret");
        login("cat");
        // Expiring the session in the store forces the restart to log in again with the saved
        // password.
        account.session_id = null;
        runService(StartServiceType.TYPE.RESTART);
        assertEquals("SUCCESS", state());
        // The store issues a fresh session on that login, and the app saves it on the current
        // user.
        assertEquals(account.session_id, App.getCurrentUser().getSession_id());
        assertEquals("secret", App.getCurrentUser().getPassword());
        assertTrue(IMManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void restartWhoseLoginIsRefusedLogsOut() throws Exception {
        Store.Account account = backend.store.addAccount("hal", "hal@x.com", "secret");
        login("hal");
        account.session_id = null;
        // With the session gone and the password changed, the re-login with "secret" is refused.
        account.password = "changed";
        runService(StartServiceType.TYPE.RESTART);
        assertEquals("FAIL", state());
        assertNull(App.getCurrentUser());
        Intent page = shadowOf(app).getNextStartedActivity();
        // A refused re-login clears the user and opens the login screen on tab 1.
        assertEquals("com.norrovel.dating.sign.activity.LoginActivity", page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("target_tab", 0));
    }

    @Test
    public void renamedAccountAsksAndLogsInUnderTheNewName() throws Exception {
        Store.Account account = backend.store.addAccount("dan", "dan@x.com", "secret");
        login("dan");
        runService(StartServiceType.TYPE.LOGIN);
        XMPPTCPConnection connection = IMManager.getInstance().getConnection();
        account.session_id = null;
        account.renamedTo = "dan2";
        // The rename notice is a dialog, which needs a running activity to show in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        runService(StartServiceType.TYPE.RESTART);
        assertEquals("FAIL", state());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvAlertMsg)).getText().toString().contains("dan2"));

        // Accepting the notice saves the new username and drops the old connection;
        // runService(null) then replays the start request the app queued.
        dialog.findViewById(R.id.btnAlertPos).performClick();
        assertEquals("dan2", App.getCurrentUser().getUsername());
        TestSupport.waitFor(() -> !connection.isConnected());
        runService(null);
        assertEquals("SUCCESS", state());
        assertEquals("dan2@" + chat.domain,
                XmppStringUtils.parseBareJid(IMManager.getInstance().getConnection().getUser()));
    }

    @Test
    public void storesMessagesSentWhileOfflineAndOnline() throws Exception {
        Store.Account account = backend.store.addAccount("eve", "eve@x.com", "secret");
        // A wrong IM token makes the first login fail, so messages sent next arrive while eve is
        // offline.
        login("eve").setIm_token("wrong");
        App.saveUser();
        runService(StartServiceType.TYPE.LOGIN);
        assertEquals("FAIL", state());
        // Bob exists only on the chat server, not in the backend store.
        chat.setPassword("bob", "pw");
        XMPPTCPConnection bob = other("bob", "pw", "phone");
        bob.sendStanza(chatMessage("eve", "while away"));
        runService(StartServiceType.TYPE.RESTART);
        assertEquals("SUCCESS", state());
        assertEquals(account.im_token, App.getCurrentUser().getIm_token());
        // The offline message is stored after the restart logs in successfully.
        TestSupport.waitFor(() -> "while away".equals(query("SELECT content FROM message WHERE from_user = 'bob'")));

        bob.sendStanza(chatMessage("eve", "now"));
        TestSupport.waitFor(() -> "2".equals(query("SELECT COUNT(*) FROM message WHERE to_user = 'eve'")));
        // After the second message only one row differs from "while away".
        assertEquals("now", query("SELECT content FROM message WHERE content <> 'while away'"));
        // Each message comes once, though the failed login used the same connection.
        bob.sendStanza(chatMessage("eve", "later"));
        TestSupport.waitFor(() -> received.contains("later"));
        // One copy of "now" in the events shows the failed login left no second listener on the
        // connection.
        assertEquals(1, Collections.frequency(received, "now"));
    }

    @Test
    public void bouncedMessageMarksItsSendState() throws Exception {
        backend.store.addAccount("fay", "fay@x.com", "secret");
        login("fay");
        runService(StartServiceType.TYPE.LOGIN);
        MessageDao messageDao = new MessageDao();
        // Placeholder rows m1 and m2, whose send state the bounces should update.
        for (String id : new String[]{"m1", "m2"}) {
            Msg msg = new Msg();
            msg.msgId = id;
            messageDao.saveMsg(msg);
        }
        messageDao.closeRealm();
        // Sent to an address with no account, so the server is expected to return both as errors.
        Message text = new Message("nobody@" + chat.domain, "hi");
        text.addExtension(new SendXInfoExtension("m1"));
        Message image = new Message("nobody@" + chat.domain, "photo");
        image.addExtension(new SendImageExtension("m2", "http://photos/1.jpg"));
        IMManager.getInstance().getConnection().sendStanza(text);
        IMManager.getInstance().getConnection().sendStanza(image);
        // Both rows, the text and the image, must reach send_state -2.
        TestSupport.waitFor(() -> "2".equals(query("SELECT COUNT(*) FROM message WHERE send_state = -2")));
    }

    @Test
    public void signInElsewhereLogsOutToTheConflictNotice() throws Exception {
        Store.Account account = backend.store.addAccount("gus", "gus@x.com", "secret");
        login("gus");
        runService(StartServiceType.TYPE.LOGIN);
        // The resource the app's connection uses, reused below so the server sees a clash.
        String resource = XmppStringUtils.parseResource(IMManager.getInstance().getConnection().getUser());
        // The other device logs in (a new IM token) and joins the chat under the same resource.
        other("gus", RestClient.login("gus", "secret").execute().body().getIm_token(), resource);
        // The conflict handling starts an activity; waiting on that shows it has run.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(App.getCurrentUser().isConflict());

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash screen started by the conflict shows the conflict notice as a dialog.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tips_login_conflict),
                ((TextView) dialog.findViewById(R.id.tvAlertMsg)).getText().toString());
        // The app's connection is closed after the conflict.
        assertFalse(IMManager.getInstance().getConnection().isConnected());
    }

    @Test
    public void logoutEndsTheChatSoTheNextLoginChatsAsItsUser() throws Exception {
        backend.store.addAccount("olaf", "olaf@x.com", "secret");
        backend.store.addAccount("pia", "pia@x.com", "secret");
        login("olaf");
        runService(StartServiceType.TYPE.LOGIN);
        XMPPTCPConnection connection = IMManager.getInstance().getConnection();
        // Logging out must close the connection, or the next login would chat as olaf.
        Utils.logout(app);
        TestSupport.waitFor(() -> !connection.isConnected());

        login("pia");
        runService(StartServiceType.TYPE.LOGIN);
        assertEquals("SUCCESS", state());
        assertEquals("pia@" + chat.domain,
                XmppStringUtils.parseBareJid(IMManager.getInstance().getConnection().getUser()));
    }

    /** Logs in through the backend as the login screen does, and saves the user. */
    private UserBean login(String username) throws Exception {
        UserBean user = RestClient.login(username, "secret").execute().body();
        // The password is stored on the user; the restart tests read it back from the current
        // user.
        user.setPassword("secret");
        App.saveUser(user);
        return user;
    }

    /**
     * Starts the chat service for the reason (null: the start the app asked for last), as
     * RestClient.login(type) asks the system, and waits until it stops itself.
     */
    private IMConnectionService runService(StartServiceType.TYPE type) {
        // RestClient.login(type) queues a service start; with null nothing new is queued and the
        // last queued start is used.
        if (type != null) {
            RestClient.login(type.toString());
        }
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
        IMConnectionService service = Robolectric.buildService(IMConnectionService.class, intent)
                .create().startCommand(0, 1).get();
        // The service stops itself when its work ends, so this waits for the whole login attempt.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Runs what the service posted to the main thread, such as events and dialogs, before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private String state() {
        // The login result the service writes to the cache, such as "SUCCESS" or "FAIL".
        return ACache.get(app).getAsString("im_login_state");
    }

    private XMPPTCPConnection other(String username, String password, String resource) throws Exception {
        // Plain TCP without TLS, matching the test server.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(chat.host).setPort(chat.port).setServiceName(chat.domain).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Listed before connecting so tearDown shuts it down even if connect or login throws.
        others.add(connection);
        connection.connect();
        connection.login(username, password);
        return connection;
    }

    private Message chatMessage(String to, String body) {
        Message message = new Message(to + "@" + chat.domain, body);
        // Typed chat, as the app's message handling is exercised with one-to-one messages.
        message.setType(Message.Type.chat);
        return message;
    }

    private SQLiteDatabase db() {
        // Opens the app's message database file directly, bypassing the DAO.
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("message.db"), null);
    }

    private String query(String sql) {
        SQLiteDatabase db = db();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when the query finds no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed on every path so the next query or the service can open the file.
            db.close();
        }
    }
}
