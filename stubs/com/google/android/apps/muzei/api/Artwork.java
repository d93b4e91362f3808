// Stand-in for the wallpaper app's Artwork (not served): a title and an image.
package com.google.android.apps.muzei.api;

import android.net.Uri;

public class Artwork {

    private final String title;
    private final Uri imageUri;

    private Artwork(String title, Uri imageUri) {
        this.title = title;
        this.imageUri = imageUri;
    }

    public String getTitle() {
        return title;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public static class Builder {
        private String title;
        private Uri imageUri;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder imageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Artwork build() {
            return new Artwork(title, imageUri);
        }
    }
}
