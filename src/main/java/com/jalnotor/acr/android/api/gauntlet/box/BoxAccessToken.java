package com.jalnotor.acr.android.api.gauntlet.box;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of an OAuth token endpoint, kept as JSON in preferences (Box and OneDrive).
 */
public class BoxAccessToken {

    private static final int TOKEN_DURATION_MS = 3300000; // 55 minutes

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;

    public String error;

    // Local token generation date, used to determine if the token is expired or not
    public long lastRequest = System.currentTimeMillis();

    public boolean isExpired() {
        return (lastRequest + TOKEN_DURATION_MS) < System.currentTimeMillis();
    }
}
