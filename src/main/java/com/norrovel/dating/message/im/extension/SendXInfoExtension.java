package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The app's element on a chat message: the id the app gave the message, so that an answer about
 * it (such as a bounce) finds the stored message. Image messages use the same element, read as
 * SendImageExtension.
 */
public class SendXInfoExtension implements ExtensionElement {
    public static String ElementName = "x";
    public static String NameSpace = "norrovel:x:info";
    private final String appMessageId;

    public SendXInfoExtension(String appMessageId) {
        this.appMessageId = appMessageId;
    }

    public String getAppMessageId() {
        return appMessageId;
    }

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public XmlStringBuilder toXML() {
        return new XmlStringBuilder(this).attribute("app_message_id", appMessageId).closeEmptyElement();
    }
}
