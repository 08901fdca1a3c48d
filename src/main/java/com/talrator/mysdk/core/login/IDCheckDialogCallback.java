package com.talrator.mysdk.core.login;

/**
 * Hears how the player left the identity check: identified, or as a guest.
 */
public interface IDCheckDialogCallback {
    void onCheckCompleted(String name, IdentityCardNumber number);

    void onGuestMode();
}
