package com.norrovel.dating.message.xmpp;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.Utils;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Watches the chat connection: when the server closes it because the account signed in
 * elsewhere (a conflict stream error), the user is logged out and flagged, so that the splash
 * screen tells why.
 */
public class XMPPReconnectionListener extends AbstractConnectionListener {
    private static final XMPPReconnectionListener listener = new XMPPReconnectionListener();

    public static ConnectionListener getConnectionListener() {
        return listener;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        if (!(e instanceof XMPPException.StreamErrorException) || ((XMPPException.StreamErrorException) e)
                .getStreamError().getCondition() != StreamError.Condition.conflict) {
            return;
        }
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UserBean user = App.getCurrentUser();
                if (user == null) {
                    return;
                }
                Utils.logout(App.getInstance(), null, "Splash", false);
                // The splash screen reads the flag of the saved user, tells the user and forgets
                // the user.
                user.setConflict(true);
                App.saveUser(user);
            }
        });
    }
}
