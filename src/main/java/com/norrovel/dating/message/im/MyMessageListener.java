package com.norrovel.dating.message.im;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.BeanMapper;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Takes the user's incoming chat messages, live or pulled after login: stores each and posts it
 * (the Msg) on the EventBus.
 */
public class MyMessageListener implements ChatMessageListener {
    @Override
    public void processMessage(Chat chat, Message message) {
        Msg msg = BeanMapper.toMsg(message);
        if (msg != null) {
            processMessage(msg);
        }
    }

    public static void processMessage(final Msg msg) {
        // Stored on the main thread, as the send-state updates are.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MessageDao messageDao = new MessageDao();
                messageDao.saveMsg(msg);
                messageDao.closeRealm();
                EventUtils.post(msg);
            }
        });
    }
}
