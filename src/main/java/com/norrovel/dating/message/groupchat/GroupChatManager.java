package com.norrovel.dating.message.groupchat;

import android.util.Log;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;

import org.jivesoftware.smackx.muc.MultiUserChatManager;

import java.util.List;

/**
 * The user's group chats (MUC rooms of the chat server).
 */
public class GroupChatManager {
    private static final String TAG = "GroupChatManager";
    private static GroupChatManager instance;

    public static synchronized GroupChatManager getInstance() {
        if (instance == null) {
            instance = new GroupChatManager();
        }
        return instance;
    }

    /**
     * Joins again, after a login, each room stored on the device, under the real username.
     */
    public void initAllGroupChat() {
        MessageDao messageDao = new MessageDao();
        List<String> rooms = messageDao.getGroupChats();
        messageDao.closeRealm();
        MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection());
        for (String room : rooms) {
            try {
                manager.getMultiUserChat(room).join(App.getCurrentUser().getRealUsername());
            } catch (Exception e) {
                Log.i(TAG, "join " + room + ": " + e);
            }
        }
    }
}
