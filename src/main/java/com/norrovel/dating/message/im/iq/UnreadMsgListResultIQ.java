/*
 * Holds the message stanzas that UnreadMsgProvider parsed from the server's unread answer, under
 * the request's own query element and namespace, so it can also be written back as XML.
 */
package com.norrovel.dating.message.im.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

import java.util.List;

/**
 * The chat server's answer to UnreadMsgSendIQ: the messages kept for the user while offline.
 */
public class UnreadMsgListResultIQ extends IQ {
    private final List<Message> list;

    public UnreadMsgListResultIQ(List<Message> list) {
        super(UnreadMsgSendIQ.ElementName, UnreadMsgSendIQ.NameSpace);
        this.list = list;
    }

    public List<Message> getList() {
        return list;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening query tag, then nests each message's full stanza XML inside it in
        // list order; an empty list leaves the query with no children.
        xml.rightAngleBracket();
        for (Message message : list) {
            xml.append(message.toXML());
        }
        return xml;
    }
}
