package com.jalnotor.acr.android.api.gauntlet.dropbox;

import com.google.gson.annotations.SerializedName;

public class DropboxAccessToken {
    private static final int TOKEN_DURATION_MS = 3300000; // 55 minutes

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Filled by the token endpoint on failure. DropboxApi treats a non-empty value as an unusable
     * token.
     */
    public String error;

    // Local token generation date, used to determine if the token is expired or not
    public long lastRequest = System.currentTimeMillis();

    /**
     * @return True if the token has expired.
     */
    public boolean isExpired() {
        // Expiry is measured from the local creation time, not from the server. For example, a
        // token created at t counts as expired once the clock passes t + 3 300 000 ms.
        return (lastRequest + TOKEN_DURATION_MS) < System.currentTimeMillis();
    }

}
