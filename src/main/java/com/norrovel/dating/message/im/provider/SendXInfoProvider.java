package com.norrovel.dating.message.im.provider;

import com.norrovel.dating.message.im.extension.SendImageExtension;
import com.norrovel.dating.message.im.extension.SendXInfoExtension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the app's element on a chat message: an image message's (it has an image URL) or any
 * other's.
 */
public class SendXInfoProvider extends ExtensionElementProvider<ExtensionElement> {
    @Override
    public ExtensionElement parse(XmlPullParser parser, int initialDepth) {
        String appMessageId = parser.getAttributeValue(null, "app_message_id");
        String imageUrl = parser.getAttributeValue(null, "image_url");
        return imageUrl == null ? new SendXInfoExtension(appMessageId) : new SendImageExtension(appMessageId, imageUrl);
    }
}
