package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks the chat server for the messages it kept for the user while offline; it answers with an
 * UnreadMsgListResultIQ and forgets them.
 */
public class UnreadMsgSendIQ extends IQ {
    public static String ElementName = "query";
    public static String NameSpace = "norrovel:iq:unread";

    public UnreadMsgSendIQ() {
        super(ElementName, NameSpace);
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
