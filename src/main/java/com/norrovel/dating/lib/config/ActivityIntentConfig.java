package com.norrovel.dating.lib.config;

/**
 * Marks a screen that opens pages or reads intent extras by their agreed names.
 */
public interface ActivityIntentConfig {
}
