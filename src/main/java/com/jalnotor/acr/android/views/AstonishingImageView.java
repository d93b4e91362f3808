/*
 * A Fresco drawee view that shows local image files at a square size chosen from the device, and
 * can run Palette on the decoded bitmap. displayImage builds a request whose postprocessor reports
 * the load to an IImageLoaded listener and, when enabled, starts Palette generation. onGenerated
 * stores the dark vibrant swatch and vibrant colour and forwards the palette to the same listener.
 * thumbSize is shared state: the one-argument displayImage may update it, and the Picasso path
 * reads it.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.palette.graphics.Palette;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.interfaces.IImageLoaded;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AstonishingImageView extends SimpleDraweeView implements Palette.PaletteAsyncListener {

    public static final int DEFAULT_WIDTH = 512;

    /**
     * Keeps its last value across calls. A phone below API 21 never changes it in displayImage, so
     * there it stays 512 unless a subclass sets it.
     */
    protected int thumbSize = DEFAULT_WIDTH;

    private Palette.Swatch darkVibrantSwatch;
    private Target picassoTarget;
    /**
     * Stays 0 until onGenerated runs; after that it holds the palette's vibrant colour, or
     * colorPrimary when the palette has none.
     */
    private int vibrantColor;
    private IImageLoaded listener;

    private boolean isPaletteEnabled = false;

    public AstonishingImageView(Context context) {
        super(context);
    }

    public AstonishingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AstonishingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AstonishingImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Builds a new hierarchy on each call and installs nothing; a caller must pass it in, for
     * example to the hierarchy constructor.
     */
    public GenericDraweeHierarchy getDefaultHierarchy() {
        return (new GenericDraweeHierarchyBuilder(getResources()))
                .setFadeDuration(200)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.ic_launcher_web))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
    }

    public void displayImage(String path) {
        if (UIHelper.isTablet(getContext())) {
            // Twice the default width, 1024, however often it is called. Landscape tablets then
            // get a flat 1200, and other devices on API 21 and above get 408.
            thumbSize = DEFAULT_WIDTH * 2;

            if (UIHelper.isInLandscape(getContext())) {
                thumbSize = 1200;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Switch to 408 for Android Lollipop and Material Design
            thumbSize = 408;
        }
        displayImage(path, thumbSize);
    }

    /**
     * Fresco treats size as a resize hint and downsamples toward size×size. This overload leaves
     * thumbSize unchanged, so a later Picasso load still uses the old value.
     */
    public void displayImage(String path, int size) {
        // An empty path returns before the hierarchy reset, so the image already shown stays.
        if (Strings.isNullOrEmpty(path)) {
            return;
        }

        // Check memory and reduce size
        if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() < 50000) {
            size *= 0.75;
        }
        // Clears the previous image back to the placeholder before the new request loads.
        getHierarchy().reset();

        final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path))
                .setResizeOptions(new ResizeOptions(size, size));

        builder.setPostprocessor(new BasePostprocessor() {
            @Override
            public void process(Bitmap destBitmap) {
                // The postprocessor runs after decoding, on a Fresco background thread, so
                // onImageLoaded and the Palette call start off the UI thread. The bitmap itself is
                // left unchanged.
                super.process(destBitmap);

                if (destBitmap != null) {
                    if (listener != null) {
                        listener.onImageLoaded();
                    }

                    if (isPaletteEnabled) {
                        Palette.from(destBitmap).generate(AstonishingImageView.this);
                    }
                }
            }
        });
        ImageRequest request = builder.build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }
                })
                .build();
        setController(controller);
    }

    /**
     * Unlike the Fresco path, this never puts the bitmap into the view; a loaded bitmap only feeds
     * Palette when that is enabled. Keeping the target in a field keeps it reachable until Picasso
     * calls it back.
     */
    protected void tryToLoadWithPicasso(String url) {
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Loaded bitmap is here (bitmap)
                if (bitmap != null) {
                    if (isPaletteEnabled)
                        Palette.from(bitmap).generate(AstonishingImageView.this);

                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("ACR", "Error while loading an imageview with Picasso");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(getContext()).load(Uri.parse(url))
                .resize(thumbSize, thumbSize)
                .centerInside()
                .into(picassoTarget);
    }

    /**
     * Sets the focus point to the horizontal centre of the top edge; Fresco applies it when the
     * actual-image scale type is FOCUS_CROP.
     */
    public void setTopCropScaleType() {
        getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
    }

    @Override
    public void onGenerated(Palette palette) {
        darkVibrantSwatch = palette.getDarkVibrantSwatch();
        vibrantColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));

        if (listener != null) {
            listener.onPaletteLoaded(palette);
        }
    }

    public IImageLoaded getListener() {
        return listener;
    }

    public void setListener(IImageLoaded listener) {
        this.listener = listener;
    }

    public boolean isPaletteEnabled() {
        return isPaletteEnabled;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled) {
        this.isPaletteEnabled = isPaletteEnabled;
    }

    public Palette.Swatch getDarkVibrantSwatch() {
        return darkVibrantSwatch;
    }

    public int getVibrantColor() {
        return vibrantColor;
    }
}
