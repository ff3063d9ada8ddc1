package com.norrovel.dating.message.im;

import android.text.TextUtils;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.im.extension.SendXInfoExtension;
import com.norrovel.dating.message.im.provider.SendXInfoProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The app's connection to the chat server (XMPP). The server is a setting: its host and port are
 * stored under the ACache keys "im_host" and "im_port", else given by the im_server_host and
 * im_server_port resources; its domain is im_server_domain.
 */
public class IMManager {
    /** What the chat server expects after the real username in a login name. */
    public static String JID = "@" + ViewUtils.getString(R.string.im_server_domain);
    private static IMManager instance;
    private XMPPTCPConnection mConnection;

    static {
        // The app message id travels in this element, on text and image messages alike.
        ProviderManager.addExtensionProvider(SendXInfoExtension.ElementName, SendXInfoExtension.NameSpace,
                new SendXInfoProvider());
    }

    public static synchronized IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * The connection, made from the settings when there is none; it is not connected yet then.
     */
    public synchronized XMPPTCPConnection getConnection() {
        if (mConnection == null) {
            ACache cache = ACache.get(App.getInstance());
            String host = cache.getAsString("im_host");
            String port = cache.getAsString("im_port");
            mConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHost(TextUtils.isEmpty(host) ? ViewUtils.getString(R.string.im_server_host) : host)
                    .setPort(TextUtils.isEmpty(port) ? ViewUtils.getInteger(R.integer.im_server_port) : Integer.parseInt(port))
                    .setServiceName(JID.substring(1))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setSendPresence(false)
                    .build());
        }
        return mConnection;
    }

    public static void enableAutoReconnect(boolean enable) {
        ReconnectionManager manager = ReconnectionManager.getInstanceFor(getInstance().getConnection());
        if (enable) {
            manager.enableAutomaticReconnection();
        } else {
            manager.disableAutomaticReconnection();
        }
    }

    /**
     * Tells the server the user is available, so that chat messages come to this connection.
     */
    public static void sendPresense() throws SmackException.NotConnectedException {
        getInstance().getConnection().sendStanza(new Presence(Presence.Type.available));
    }

    /**
     * Disconnects; when released, the next getConnection() makes a new connection.
     */
    public synchronized void closeConnection(boolean release) {
        if (mConnection != null) {
            mConnection.disconnect();
            if (release) {
                mConnection = null;
            }
        }
    }

    /**
     * Hands the messages of every chat to MyMessageListener.
     */
    public class ChatManagerListenerPublicImpl implements ChatManagerListener {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            chat.addMessageListener(new MyMessageListener());
        }
    }
}
