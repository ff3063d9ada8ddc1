package com.norrovel.dating.sign.listener;

/**
 * A sign-up step told whether the sign-up follows a Facebook login.
 */
public interface SignModeListener {
    void setFaceBookLogin(boolean isFaceBookLogin);
}
