/*
 * Two-way callback that the Moge adapters hand to MogeWrapper for each asynchronous step.
 */
package com.game.framework;

/**
 * Result of an SDK init, login or token exchange, with the code and message that the adapter
 * passes on.
 */
public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
