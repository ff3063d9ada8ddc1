package com.norrovel.dating.lib.event;

/**
 * An Instagram or Facebook photo was added to an extra album; code is the album type.
 */
public class PhotoUploadSuccessWithInsAndFbEvent {
    public int code;
}
