/*
 * Writes an image message's app-given id and image URL under the same element name and namespace
 * as SendXInfoExtension, so one provider reads both kinds and tells them apart by whether
 * image_url is present.
 */
package com.norrovel.dating.message.im.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The app's element on an image message (SendXInfoExtension's element with the image's URL).
 */
public class SendImageExtension implements ExtensionElement {
    /**
     * The id the app gave the message; BeanMapper.toMsg takes it as the stored message's id.
     */
    private final String appMessageId;
    private final String imageUrl;

    public SendImageExtension(String appMessageId, String imageUrl) {
        this.appMessageId = appMessageId;
        this.imageUrl = imageUrl;
    }

    public String getAppMessageId() {
        return appMessageId;
    }

    @Override
    public String getElementName() {
        return SendXInfoExtension.ElementName;
    }

    @Override
    public String getNamespace() {
        return SendXInfoExtension.NameSpace;
    }

    @Override
    public XmlStringBuilder toXML() {
        // Written as one empty element with two attributes; SendXInfoProvider builds this class
        // back only while image_url is there, and otherwise the same element returns as a
        // SendXInfoExtension.
        return new XmlStringBuilder(this).attribute("app_message_id", appMessageId)
                .attribute("image_url", imageUrl).closeEmptyElement();
    }
}
