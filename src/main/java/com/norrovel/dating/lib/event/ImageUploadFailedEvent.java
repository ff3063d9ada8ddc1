package com.norrovel.dating.lib.event;

/**
 * The crop screen could not upload the photo.
 */
public class ImageUploadFailedEvent {
}
