package com.norrovel.dating.lib.event;

/**
 * A photo was added to the user's album; approval tells whether it is approved already.
 */
public class PhotoUploadSuccessEvent {
    public final boolean approval;

    public PhotoUploadSuccessEvent(boolean approval) {
        this.approval = approval;
    }
}
