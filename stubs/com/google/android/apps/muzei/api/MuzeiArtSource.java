// Stand-in for the wallpaper app's source API (not served): an IntentService the wallpaper app
// starts. A subscribe intent enables the source, any other asks it to update. What it publishes
// and when it asks to be updated next are kept for the wallpaper app to read.
package com.google.android.apps.muzei.api;

import android.app.IntentService;
import android.content.Intent;

public abstract class MuzeiArtSource extends IntentService {

    public static final String ACTION_SUBSCRIBE = "com.google.android.apps.muzei.api.action.SUBSCRIBE";

    private Artwork currentArtwork;
    private long scheduledUpdateTime;

    public MuzeiArtSource(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SUBSCRIBE.equals(intent.getAction())) {
            onEnabled();
        } else {
            onUpdate(0);
        }
    }

    protected void onEnabled() {
    }

    protected abstract void onUpdate(int reason);

    protected final void publishArtwork(Artwork artwork) {
        currentArtwork = artwork;
    }

    protected final void scheduleUpdate(long scheduleUpdateTimeMillis) {
        scheduledUpdateTime = scheduleUpdateTimeMillis;
    }

    public final Artwork getCurrentArtwork() {
        return currentArtwork;
    }

    public final long getScheduledUpdateTime() {
        return scheduledUpdateTime;
    }
}
