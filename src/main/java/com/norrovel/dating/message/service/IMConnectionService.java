/*
 * Runs as a short-lived started service that brings the app's XMPP chat connection up and reports
 * how that went. Each start with a type extra queues one job on a shared single-thread executor.
 * The job first gets an IM token: for a RESTART start it checks the app session over REST, logs in
 * again if the session has expired and fetches a fresh signature. It then connects and
 * authenticates the XMPP connection, retrying up to four times with half-second pauses, stores the
 * outcome through CacheUtils, posts it as an IMLoginStateEvent and stops the service. The helpers
 * talk to each other through IMLOGINTYPE strings: CONNECTION means "try again", while SUCCESS,
 * FAIL, OVERDUE and LOGOUT each end a retry loop.
 */
package com.norrovel.dating.message.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.usercenter.TokenBean;
import com.norrovel.dating.lib.constant.im.IMType.IMLOGINTYPE;
import com.norrovel.dating.lib.event.IMLoginStateEvent;
import com.norrovel.dating.lib.event.ReLoginEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.NotifyUtil;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindRes;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.MyMessageListener;
import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SendXInfoExtension;
import com.norrovel.dating.message.im.iq.UnreadMsgListResultIQ;
import com.norrovel.dating.message.im.iq.UnreadMsgSendIQ;
import com.norrovel.dating.message.im.provider.UnreadMsgProvider;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.BeanMapper;
import com.norrovel.dating.message.xmpp.XMPPReconnectionListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.ping.PingManager;

import retrofit2.Call;
import retrofit2.Response;

public class IMConnectionService extends Service {
    private static final String TAG = "IMConnectionService";

    /**
     * Fetched lazily from IMManager on the first loginIM call and then kept for later starts of
     * this instance; startConnection reads it again after a SUCCESS result.
     */
    private XMPPTCPConnection conn;
    private static final String STRING_SESSION_OVERDUE_ERROR_CODE = "100";//100错误码表示session过期
    /**
     * Attempt count for every retry loop here. Each loop sleeps 500 ms after each CONNECTION
     * result, so a loop spends at most about 2 s asleep, plus network time.
     */
    private static final int RESTART_TIMES = 4;
    public static final int RE_LOGIN_TIMES = 4;
    /**
     * Created in the service's constructor context, so it posts to the main thread; the executor
     * job uses it to reach the UI.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills icLauncher; nothing else injects a service.
        MasonViewUtils.getInstance(this).inject(this, null);
        // From Android O a started service must call startForeground soon after it starts. The
        // service therefore shows a notification on its own channel there, and runs without one on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotifyUtil.createNotificationChannel(ViewUtils.getString(R.string.im_connection_service), true);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), channelId);
            builder.setSmallIcon(icLauncher);
            startForeground(ViewUtils.getInteger(R.integer.service_notify_id), builder.build());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i(TAG, "start servicing:" + startId);
        // A null intent or a missing type means there is no work to do, so the service stops
        // itself without queuing a job.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // getToken reads this value: RESTART makes it check the session again, and any other value
        // uses the stored token directly.
        final CharSequence type = intent.getCharSequenceExtra("EXTRA_START_LOGIN_SERVICE_TYPE");
        if (type == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Returns at once. The network work runs on singleThread, so the main thread is never
        // blocked, and starts that arrive close together run one after another.
        startConnection(type.toString());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动连接服务
     */
    private void startConnection(final String type) {
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                // Starts as CONNECTION so the loop makes its first attempt; any other value ends
                // the loop at the next check.
                String login_state = IMLOGINTYPE.CONNECTION.toString();
                HashMap<String, String> finalMap = getToken(type);
                //拿到session重新连IM
                if (IMLOGINTYPE.SUCCESS.toString().equals(finalMap.get("state"))) {

                    // Example: attempt 1 returns CONNECTION and sleeps 500 ms; attempt 2 returns
                    // SUCCESS and the check at the top of attempt 3 breaks. If all four return
                    // CONNECTION, the last one is turned into FAIL below.
                    for (int i = 0; i < RESTART_TIMES; i++) {
                        if (!login_state.equals(IMLOGINTYPE.CONNECTION.toString())) {
                            break;
                        }
                        login_state = loginIM(App.getCurrentUser().getRealUsername(),
                                finalMap.get("token"));

                        if (IMLOGINTYPE.CONNECTION.toString().equals(login_state)) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // An interrupt skips the last-attempt conversion for this pass. A
                                // CONNECTION left after the loop still lands in the failure branch
                                // below, because only SUCCESS is treated as a success.
                                e.printStackTrace();
                                continue;
                            }
                        }
                        if (i + 1 >= RESTART_TIMES && IMLOGINTYPE.CONNECTION.toString().equals(login_state)) {
                            login_state = IMLOGINTYPE.FAIL.toString();
                        }
                    }
                    if (login_state.equals(IMLOGINTYPE.SUCCESS.toString())) {
                        // The live connection is checked again because loginIM also returns
                        // SUCCESS on a "client is already connected" error, without logging in.
                        if (conn.isConnected() && conn.isAuthenticated()) {
                            CacheUtils.getInstance().setIMLoginState(IMLOGINTYPE.SUCCESS.toString());
                            EventBus.getDefault().post(new IMLoginStateEvent(IMLOGINTYPE.SUCCESS.toString()));
                        } else {
                            CacheUtils.getInstance().setIMLoginState(IMLOGINTYPE.FAIL.toString());
                            EventBus.getDefault().post(new IMLoginStateEvent(IMLOGINTYPE.FAIL.toString()));
                        }
                    } else {
                        CacheUtils.getInstance().setIMLoginState(IMLOGINTYPE.FAIL.toString());
                        EventBus.getDefault().post(new IMLoginStateEvent(IMLOGINTYPE.FAIL.toString()));
                    }
                } else {
                    // Reached when getToken gives no SUCCESS state. That includes a map with no
                    // "state" key at all, which happens after loginData returns FAIL or LOGOUT.
                    // Only this path also posts ReLoginEvent(false).
                    CacheUtils.getInstance().setIMLoginState(IMLOGINTYPE.FAIL.toString());
                    EventBus.getDefault().post(new IMLoginStateEvent(IMLOGINTYPE.FAIL.toString()));
                    EventUtils.post(new ReLoginEvent(false));
                }
                // The service stops when the job ends, whatever the outcome.
                stopSelf();
            }
        });
    }

    /**
     * 获取更新的IM客户端token
     *
     * @param type 启动服务的方式
     */
    private HashMap<String, String> getToken(String type) {
        // The result always ends up with "state" and usually "token". For RESTART, the first loop
        // checks the session. If the session is valid and a new signature arrives, the method
        // returns at once and the signature is saved on the user. If the session is valid but the
        // token call gives null, the state stays SUCCESS and the stored-token branch below is
        // used.
        HashMap<String, String> finalMap = new HashMap<String, String>(INITIAL_CAPACITY);
        if (StartServiceType.TYPE.RESTART.toString().equals(type)) {
            int i;
            String sessionState = IMLOGINTYPE.CONNECTION.toString();

            for (i = 0; i < RESTART_TIMES; i++) {
                if (!sessionState.equals(IMLOGINTYPE.CONNECTION.toString())) {
                    break;
                }
                // validationSession returns CONNECTION on network trouble or an unknown errcode,
                // which keeps this loop going; SUCCESS or OVERDUE end it.
                sessionState = validationSession();
                if (sessionState.equals(IMLOGINTYPE.SUCCESS.toString())) {//如果应用session 不过期
                    TokenBean tokenBean = getNewIMToken();
                    if (tokenBean != null) {
                        finalMap.put("state", IMLOGINTYPE.SUCCESS.toString());
                        finalMap.put("token", tokenBean.getSig());
                        if (App.getCurrentUser() != null) {
                            App.getCurrentUser().setIm_token(tokenBean.getSig());
                            App.saveUser();
                        }
                        return finalMap;
                    }
                }
                if (IMLOGINTYPE.CONNECTION.toString().equals(sessionState)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // On the fourth attempt a leftover CONNECTION becomes FAIL, so the final else
                // below fills FAIL with an empty token.
                if (i + 1 >= RESTART_TIMES && IMLOGINTYPE.CONNECTION.toString().equals(sessionState)) {
                    sessionState = IMLOGINTYPE.FAIL.toString();
                }
            }
            //如果应用session过期
            if (sessionState.equals(IMLOGINTYPE.OVERDUE.toString())) {
                String loginState = IMLOGINTYPE.CONNECTION.toString();
                // Second phase: log in again with the stored credentials. SUCCESS fills the map
                // and ends the loop at the next check. FAIL or LOGOUT end it without touching the
                // map, which leaves "state" unset, and startConnection treats that as a failure.
                for (i = 0; i < RESTART_TIMES; i++) {
                    if (!loginState.equals(IMLOGINTYPE.CONNECTION.toString())) {
                        break;
                    }
                    loginState = loginData(App.getCurrentUser());
                    if (loginState.equals(IMLOGINTYPE.SUCCESS.toString())) {//登录成功，获取用户信息
                        UserBean userBean = App.getCurrentUser();
                        finalMap.put("state", loginState);
                        if (!TextUtils.isEmpty(userBean.getIm_token())) {
                            finalMap.put("token", userBean.getIm_token());
                        } else {
                            // Fallback token is the session id without its first character, e.g.
                            // "xabc" gives "abc". The session id must be non-empty here or
                            // substring throws.
                            finalMap.put("token", userBean.getSession_id().substring(1, userBean.getSession_id().length()));
                        }
                    } else if (loginState.equals(IMLOGINTYPE.CONNECTION.toString())) {//重新登录
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // After four CONNECTION results the map is filled explicitly with FAIL and an
                    // empty token.
                    if (i + 1 >= RESTART_TIMES && IMLOGINTYPE.CONNECTION.toString().equals(loginState)) {
                        loginState = IMLOGINTYPE.FAIL.toString();
                        finalMap.put("state", loginState);
                        finalMap.put("token", "");
                    }
                }
            } else if (sessionState.equals(IMLOGINTYPE.SUCCESS.toString())) {//如果用户信息没有改变
                finalMap.put("state", IMLOGINTYPE.SUCCESS.toString());
                UserBean userBean = App.getCurrentUser();
                if (!TextUtils.isEmpty(userBean.getIm_token())) {
                    finalMap.put("token", userBean.getIm_token());
                } else {
                    finalMap.put("token", userBean.getSession_id().substring(1, userBean.getSession_id().length()));
                }
            } else {
                finalMap.put("state", IMLOGINTYPE.FAIL.toString());
                finalMap.put("token", "");
            }
        } else {
            // Any non-RESTART type trusts the stored user, which must be non-null. The token is
            // im_token, or the trimmed session id when im_token is empty.
            finalMap.put("state", IMLOGINTYPE.SUCCESS.toString());
            UserBean userBean = App.getCurrentUser();
            if (!TextUtils.isEmpty(userBean.getIm_token())) {
                finalMap.put("token", userBean.getIm_token());
            } else {
                finalMap.put("token", userBean.getSession_id().substring(1, userBean.getSession_id().length()));
            }
        }

        return finalMap;
    }

    /**
     * 应用session是否有效
     */
    private String validationSession() {
        // Uses a synchronous new-messages request as a session probe. An empty errcode gives
        // SUCCESS, errcode "100" gives OVERDUE, and another errcode or a null body (Retrofit gives
        // null for non-2xx responses) gives CONNECTION so the caller retries. An IOException also
        // gives CONNECTION.
        Call<NoticeBean> result = null;
        Response<NoticeBean> data = null;
        try {
            result = RestClient.getNewMessages();
            data = result.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return IMLOGINTYPE.CONNECTION.toString();
        }

        NoticeBean noticeBean = data.body();
        if (noticeBean != null && TextUtils.isEmpty(noticeBean.getErrcode())) {
            return IMLOGINTYPE.SUCCESS.toString();
        } else if (noticeBean != null && STRING_SESSION_OVERDUE_ERROR_CODE.equals(noticeBean.getErrcode())) {
            return IMLOGINTYPE.OVERDUE.toString();
        } else {
            return IMLOGINTYPE.CONNECTION.toString();
        }
    }

    /**
     * 获取更新的IM token
     */
    private TokenBean getNewIMToken() {
        // Returns the response body, or null on IOException or an empty body. getToken then falls
        // back to the stored token.
        Call<TokenBean> result = null;
        try {
            result = RestClient.getSig();
            Response<TokenBean> data = result.execute();
            return data.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存最新用户信息,重新登陆IM
     *
     * @param oldUser
     */
    private String loginData(UserBean oldUser) {
        // Needs a password or a Facebook token; when both are present, the password login is used.
        if (TextUtils.isEmpty(oldUser.getPassword()) && TextUtils.isEmpty(oldUser.getFacebookToken())) {
            return IMLOGINTYPE.FAIL.toString();
        }
        String user_name = oldUser.getUsername();
        String password = oldUser.getPassword();
        String facebookId = oldUser.getFacebookId();

        try {
            Response<UserBean> data = null;
            if (!TextUtils.isEmpty(password)) {
                data = RestClient.login(user_name, password).execute();
            } else {
                data = RestClient.loginFB(facebookId, oldUser.getFacebookToken()).execute();
            }
            if (data != null) {
                if (data.isSuccessful()) {
                    UserBean userBean = data.body();
                    // Errcode "128" shows a dialog with the text after the last ':' in errmsg,
                    // trimmed; for example "...: neo" yields "neo". That result is FAIL. Any other
                    // errcode logs the user out, stops the service and returns LOGOUT, which ends
                    // getToken's loop.
                    if (!TextUtils.isEmpty(userBean.getErrcode())) {
                        if ("128".equals(userBean.getErrcode())) {
                            showUsernameChangedDialog(userBean.getErrmsg().substring(userBean.getErrmsg().lastIndexOf(":") + 1).trim());
                            return IMLOGINTYPE.FAIL.toString();
                        } else {
                            back2LoginActivity();
                            Log.i("LoginService", "password  error,logout");
                            stopSelf();
                            return IMLOGINTYPE.LOGOUT.toString();
                        }
                    } else {
                        if (userBean != null && oldUser != null) {
                            // The credential that was just used is copied onto the returned user,
                            // so the saved user still carries it for the next login call.
                            if (!TextUtils.isEmpty(password)) {
                                userBean.setPassword(password);
                            } else if (!TextUtils.isEmpty(oldUser.getFacebookToken())) {
                                userBean.setFacebookToken(oldUser.getFacebookToken());
                            } else {
                                return IMLOGINTYPE.CONNECTION.toString();
                            }
                            App.saveUser(userBean);
                            Log.i("LoginService", "user_session saved");
                            // A gold event is posted only when the golden flag changed, with
                            // isGold set to its new value.
                            if (!oldUser.isGolden() && userBean.isGolden()) {
                                UserGoldServiceEvent event = new UserGoldServiceEvent();
                                event.isGold = true;
                                EventUtils.post(event);
                            } else if (oldUser.isGolden() && !userBean.isGolden()) {
                                UserGoldServiceEvent event = new UserGoldServiceEvent();
                                event.isGold = false;
                                EventUtils.post(event);
                            }
                            EventUtils.post(new ReLoginEvent(true));
                            return IMLOGINTYPE.SUCCESS.toString();
                        } else {
                            return IMLOGINTYPE.CONNECTION.toString();
                        }
                    }
                } else {
                    // A non-2xx response or an IOException maps to CONNECTION, so getToken retries
                    // up to its limit.
                    return IMLOGINTYPE.CONNECTION.toString();
                }
            } else {
                return IMLOGINTYPE.CONNECTION.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return IMLOGINTYPE.CONNECTION.toString();
        }
    }

    /**
     * 登陆IM
     *
     * @param userName
     * @param imtoken
     */
    private String loginIM(final String userName, final String imtoken) {
        // Connects if needed. If the connection is already authenticated it returns SUCCESS at
        // once and skips all listener and login setup below. Otherwise it registers listeners,
        // logs in and runs the post-login steps. Exceptions are mapped to a state by their
        // lowercased message.
        Log.i("LoginIMService_Code", "userName:" + userName);
        try {
            if (conn == null) {
                conn = IMManager.getInstance().getConnection();
            }
            Log.i("LoginIMService_Code", "" + conn.hashCode());
            if (!conn.isConnected() || conn.isSocketClosed()) {
                conn.connect();
            }
            Log.i("LoginIMService_Code", "" + conn.isConnected());
            if (conn.isAuthenticated()) {
                return IMLOGINTYPE.SUCCESS.toString();
            }
            Log.i("LoginIMService_Code", "" + conn.isAuthenticated());
            IMManager.enableAutoReconnect(true);
            conn.addConnectionListener(XMPPReconnectionListener.getConnectionListener());
            // The error and chat listeners go on each connection once: a retry, or a later start
            // on the same connection, finds them there already.
            boolean newConnection = listenedConnection != conn.getConnectionCounter();
            listenedConnection = conn.getConnectionCounter();
            /**
             * 增加消息发送错误包监听
             */
            if (newConnection) conn.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                    if (packet instanceof Message) {
                        Message message = (Message) packet;
                        if (message.getType() == Message.Type.error) {
                            final XMPPError error = message.getError();
                            ExtensionElement extension = message.getExtension(SendXInfoExtension.ElementName, SendXInfoExtension.NameSpace);
                            String appMessageId = "";
                            if (extension instanceof SendXInfoExtension) {
                                SendXInfoExtension sendXInfoExtension = (SendXInfoExtension) extension;
                                if (extension == null) {
                                    return;
                                }
                                appMessageId = sendXInfoExtension.getAppMessageId();
                            } else if (extension instanceof SendImageExtension) {
                                SendImageExtension sendImageExtension = (SendImageExtension) extension;
                                if (extension == null) {
                                    return;
                                }
                                appMessageId = sendImageExtension.getAppMessageId();
                            }

                            // -2 is stored when the error has no generator string; otherwise that
                            // string must be numeric or parseInt throws.
                            int errorCode = -2;
                            if (!TextUtils.isEmpty(error.getErrorGenerator())) {
                                errorCode = Integer.parseInt(error.getErrorGenerator());
                            }
                            if (!TextUtils.isEmpty(appMessageId)) {
                                final int tempErrorCode = errorCode;
                                final String tempappMessageId = appMessageId;
                                // The send-state update is posted to App's handler, and the DAO is
                                // opened and closed inside that same runnable.
                                App.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDao messageDao = new MessageDao();
                                        messageDao.updateMsgSendState(tempappMessageId, tempErrorCode);
                                        messageDao.closeRealm();
                                    }
                                });
                            }
                        }
                    }
                }
            }, new StanzaFilter() {
                @Override
                public boolean accept(Stanza packet) {
                    return true;
                }
            });
            ChatManager chatManager = ChatManager.getInstanceFor(conn);
            if (newConnection) chatManager.addChatListener(IMManager.getInstance().new ChatManagerListenerPublicImpl());
            // 每隔多少秒发送一次PING，检查连接有无断开
            PingManager pingManager = PingManager.getInstanceFor(conn);
            pingManager.setPingInterval(20);
            if (App.getCurrentUser() == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(imtoken)) {
                Log.i("LoginIMService_Code", "f.getUser(),userName, imtoken or sessionId is null ");
                return IMLOGINTYPE.FAIL.toString();
            } else {
                // The account name is the real username with IMManager.JID appended, and the IM
                // token serves as the password.
                conn.login(App.getCurrentUser().getRealUsername() + IMManager.JID, imtoken);
                IMManager.sendPresense();
                CarbonManager carbonManager = CarbonManager.getInstanceFor(conn);
                carbonManager.enableCarbons(); // 多资源登录
                // Offline messages are pulled explicitly only when the is_multiple_login resource
                // flag is true.
                if (App.getInstance().getResources().getBoolean(R.bool.is_multiple_login)) {
                    pullUnreadMsg();
                }
                GroupChatManager.getInstance().initAllGroupChat();
                return IMLOGINTYPE.SUCCESS.toString();
            }
        } catch (Exception e) {
            Log.i("LoginIMService", e.toString());
            // String.valueOf turns a null message into "null", so contains() is safe.
            // Not-authorized and unknown-host errors return FAIL because retrying would not help.
            // Any unrecognised error disconnects and returns CONNECTION so the caller tries again.
            String message = String.valueOf(e.getMessage()).toLowerCase();
            if (message.contains("not-authorized") || message.contains("java.net.unknownhostexception")) {
                if (conn != null && conn.isConnected()) {
                    conn.disconnect();
                }
                return IMLOGINTYPE.FAIL.toString();
            } else if (message.contains("client is already connected")) {
                return IMLOGINTYPE.SUCCESS.toString();
            } else if (message.contains("sasl")) {
                // A SASL error closes the connection through IMManager and returns FAIL instead of
                // retrying.
                IMManager.getInstance().closeConnection(true);
                return IMLOGINTYPE.FAIL.toString();
            } else {
                if (conn != null && conn.isConnected()) {
                    conn.disconnect();
                }
                return IMLOGINTYPE.CONNECTION.toString();
            }
        }
    }

    /**
     * 请求补偿离线消息
     */
    private void pullUnreadMsg() {
        // The provider is removed and then added, so repeated calls replace the registration
        // instead of stacking it.
        try {
            ProviderManager.removeIQProvider(UnreadMsgSendIQ.ElementName,
                    UnreadMsgSendIQ.NameSpace);
            ProviderManager.addIQProvider(UnreadMsgSendIQ.ElementName,
                    UnreadMsgSendIQ.NameSpace, new UnreadMsgProvider());

            // 发送请求
            UnreadMsgSendIQ iq = new UnreadMsgSendIQ();
            // The collector is created before the IQ is sent, so a fast reply cannot arrive before
            // anyone is listening for its stanza id.
            AndFilter andFilter = new AndFilter(
                    new StanzaIdFilter(iq.getStanzaId()),
                    new StanzaTypeFilter(IQ.class));
            PacketCollector collector = IMManager.getInstance().getConnection()
                    .createPacketCollector(andFilter);
            IMManager.getInstance().getConnection().sendStanza(iq);
            // 获取结果
            UnreadMsgListResultIQ result = (UnreadMsgListResultIQ) collector
                    .nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
            // Cancelling stops the collector from gathering further stanzas once the single reply
            // has been taken.
            collector.cancel();

            List<Msg> list = BeanMapper.msgIQConvertor(result
                    .getList());
            Iterator<Msg> it = list.iterator();
            while (it.hasNext()) {
                Msg msg = it.next();
                if (msg == null) {
                    it.remove();
                } else {
                    // 将离线消息返回给MyMessageListener，等待后续处理
                    MyMessageListener.processMessage(msg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so jobs from every start, even across service instances, run one at a time; loginIM
     * and listenedConnection are therefore never used by two jobs at once.
     */
    private static ExecutorService singleThread = Executors
            .newSingleThreadExecutor();

    /**
     * The counter of the connection that has this service's listeners.
     */
    private static int listenedConnection = -1;

    /**
     * Posted to mHandler because loginData runs on the executor thread. The dialog appears only
     * when the top activity is a BaseActivity; otherwise nothing is shown. Confirming saves the
     * new username, closes the IM connection and asks RestClient to log in with the RESTART type.
     */
    private void showUsernameChangedDialog(final String newUserName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = App.getInstance().currentActivity();
                if (topActivity instanceof BaseActivity) {
                    String title = getString(R.string.change_username_title_when_logged);
                    String msg = ViewUtils.getString(R.string.change_username_tip_when_logged, newUserName);
                    ((BaseActivity) topActivity).showUsernameChangedDialog(title, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            App.getCurrentUser().setUsername(newUserName);
                            App.saveUser();
                            RestClient.closeIMConnection();
                            RestClient.login(StartServiceType.TYPE.RESTART.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs out through Utils.logout, passing a bundle with target_tab set to 1.
     */
    private void back2LoginActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("target_tab", 1);
        Utils.logout(App.getInstance(), bundle, "Login", false);
    }

    /**
     * The service is only ever started, never bound, so it returns no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set by the injection in onCreate and read there for the notification's small icon; it stays
     * 0 until that injection runs.
     */
    @BindRes(type = "drawable", name = "ic_launcher")
    private int icLauncher;

    /**
     * Capacity for the token map, which holds at most two entries.
     */
    private static final int INITIAL_CAPACITY = 16;

    /**
     * Nothing is torn down here: conn is not disconnected and the shared executor keeps running,
     * so the IM connection outlives each stopSelf.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
