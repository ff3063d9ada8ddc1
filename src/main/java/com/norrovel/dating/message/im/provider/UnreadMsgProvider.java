/*
 * Turns the unread-message answer into an UnreadMsgListResultIQ by walking the query element and
 * handing each message start tag to Smack's message parser, collecting the stanzas in document
 * order.
 */
package com.norrovel.dating.message.im.provider;

import com.norrovel.dating.message.im.iq.UnreadMsgListResultIQ;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the unread-message answer: the kept messages, each a whole message stanza.
 */
public class UnreadMsgProvider extends IQProvider<UnreadMsgListResultIQ> {
    @Override
    public UnreadMsgListResultIQ parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        List<Message> list = new ArrayList<>();
        // The loop stops only at the end tag at initialDepth, which is the query's own close;
        // deeper end tags, such as those inside a message, keep it going.
        for (int event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() > initialDepth;
             event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                // parseMessage consumes the whole message element, so the next call to next moves
                // past it; any other child element is stepped over unread.
                list.add(PacketParserUtils.parseMessage(parser));
            }
        }
        return new UnreadMsgListResultIQ(list);
    }
}
