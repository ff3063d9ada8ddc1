package com.norrovel.dating.lib.event;

/**
 * Posted when a new login shows the user's gold membership has started or ended.
 */
public class UserGoldServiceEvent {
    public boolean isGold;
}
