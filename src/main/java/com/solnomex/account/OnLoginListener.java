/*
 * Callback pair for the account login flow: success carries JSON data, failure an int code.
 */
package com.solnomex.account;

import org.json.JSONObject;

/**
 * Login result of the account screens: the reply's "data" on success, the server's "result" code
 * (or -1 when the request failed) on failure.
 */
public interface OnLoginListener {
    void onSuccess(JSONObject response);

    void onFailure(int code);
}
