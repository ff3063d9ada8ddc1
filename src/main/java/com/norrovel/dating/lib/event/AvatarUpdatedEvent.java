package com.norrovel.dating.lib.event;

/**
 * The user's avatar changed; isFromAlbum tells whether it came from the album screens.
 */
public class AvatarUpdatedEvent {
    public final boolean isFromAlbum;

    public AvatarUpdatedEvent(boolean isFromAlbum) {
        this.isFromAlbum = isFromAlbum;
    }
}
