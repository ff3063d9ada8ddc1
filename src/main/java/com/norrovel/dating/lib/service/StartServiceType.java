package com.norrovel.dating.lib.service;

/**
 * Why the chat connection service is started.
 */
public class StartServiceType {
    public enum TYPE {
        /** Right after a login or sign-up. */
        LOGIN,
        /** Again later: the session is checked, and renewed when it has expired. */
        RESTART
    }
}
