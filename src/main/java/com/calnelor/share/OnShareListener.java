/*
 * Callbacks that report login, logout and share outcomes, each carrying the platform's type code.
 */
package com.calnelor.share;

public interface OnShareListener {
    public void loginSuccess(int type);

    public void loginError(int type);

    public void logoutSuccess(int type);

    public void logoutError(int type);

    public void shareSuccess(int type);

    public void shareError(int type);
}
