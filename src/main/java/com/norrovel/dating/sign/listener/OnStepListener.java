package com.norrovel.dating.sign.listener;

/**
 * The sign-up page, as its steps see it.
 */
public interface OnStepListener {
    /**
     * The step is done: on to the next one, or after the last, create the account.
     */
    void OnContinueClick();
}
