package com.norrovel.dating.message.util;

import android.text.TextUtils;

import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SendXInfoExtension;
import com.norrovel.dating.message.model.Msg;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.util.XmppStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns chat server stanzas into the app's beans.
 */
public class BeanMapper {
    /**
     * The messages of an unread-message answer; a message without a body gives null.
     */
    public static List<Msg> msgIQConvertor(List<Message> messages) {
        List<Msg> list = new ArrayList<>();
        for (Message message : messages) {
            list.add(toMsg(message));
        }
        return list;
    }

    /**
     * The chat message as the app keeps it, or null for one without a body (such as a carbon
     * wrapper or a chat state).
     */
    public static Msg toMsg(Message message) {
        if (TextUtils.isEmpty(message.getBody())) {
            return null;
        }
        Msg msg = new Msg();
        ExtensionElement x = message.getExtension(SendXInfoExtension.ElementName, SendXInfoExtension.NameSpace);
        msg.msgId = x instanceof SendXInfoExtension ? ((SendXInfoExtension) x).getAppMessageId()
                : x instanceof SendImageExtension ? ((SendImageExtension) x).getAppMessageId() : message.getStanzaId();
        msg.fromUser = XmppStringUtils.parseLocalpart(message.getFrom());
        msg.toUser = XmppStringUtils.parseLocalpart(message.getTo());
        msg.content = message.getBody();
        msg.time = System.currentTimeMillis();
        return msg;
    }
}
