/*
 * A crop view that loads its image through Fresco and hands the decoded bitmap to its
 * CropImageView parent, falling back to Picasso when Fresco fails. A DraweeHolder, built lazily by
 * initCropper, runs the Fresco controller. The window and temporary attach and detach callbacks
 * pass on to the holder so it can start and release loading. setImageUri starts a decoded-image
 * fetch and a controller for the same request. When the controller reports the final image, the
 * fetch's bitmap is passed to setImageBitmap.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.jalnotor.acr.android.R;
import com.edmodo.cropper.CropImageView;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AstonishingCropperImageView extends CropImageView {

    /**
     * Both loaders use this bound. Fresco downsamples toward 1024×1024, and Picasso scales the
     * image to fit inside it, so a 3000×2000 photo reaches the cropper at about 1024×683 through
     * Picasso.
     */
    private static final int CROP_IMAGE_SIZE = 1024;

    DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;

    /**
     * Holds the reference from the last completed fetch; it is closed in the same callback that
     * fills it.
     */
    private CloseableReference<CloseableImage> imageReference = null;

    public AstonishingCropperImageView(Context context) {
        super(context);
        initCropper();
    }

    public AstonishingCropperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCropper();
    }

    /**
     * Builds the holder only while it is null. The repeat call from onAttachedToWindow therefore
     * keeps an existing holder and rebuilds one only if it was cleared through setmDraweeHolder.
     */
    protected void initCropper() {
        if (mDraweeHolder == null) {
            mDraweeHolder = DraweeHolder.create((new GenericDraweeHierarchyBuilder(getContext().getResources()))
                    .setFadeDuration(300)
                    .setPlaceholderImage(getContext().getResources().getDrawable(R.drawable.ic_launcher_web))
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build(), getContext());
        }
    }

    public void displayImage(String path) {
        setImageUri("file://" + path);
    }

    public void setImageUri(final String url) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(CROP_IMAGE_SIZE, CROP_IMAGE_SIZE))
                .setProgressiveRenderingEnabled(true)
                .build();

        // A separate pipeline fetch for the same request. Its result, not the holder's drawable,
        // supplies the bitmap passed to setImageBitmap.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mDraweeHolder.getController())
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        try {
                            // getResult returns a new reference, which the finally block closes
                            // together with the data source whether or not a bitmap was found.
                            // Only static bitmaps are used, so an animated image sets nothing.
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        AstonishingCropperImageView.this.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        } finally {
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // The data source is closed before the fallback so its request is
                        // released, and Picasso then retries the same URL.
                        dataSource.close();
                        tryToLoadWithPicasso(url);
                    }
                })
                .setTapToRetryEnabled(true)
                .build();
        mDraweeHolder.setController(controller);
    }

    /**
     * Picasso fits the bitmap inside 1024×1024 and keeps its aspect ratio. On failure only a debug
     * log is written, and the view keeps what it already showed.
     */
    protected void tryToLoadWithPicasso(String url) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Loaded bitmap is here (bitmap)
                if (bitmap != null) {
                    setImageBitmap(bitmap);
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

        Uri ImageUri = Uri.parse(url);
        Picasso.with(getContext()).load(ImageUri)
                .resize(CROP_IMAGE_SIZE, CROP_IMAGE_SIZE)
                .centerInside()
                .into(target);
    }

    /**
     * Each detach path, full or temporary, detaches the holder, and each attach path re-attaches
     * it, so the holder's loading stays in step with whether the view is shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        mDraweeHolder.onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // initCropper runs first so that the holder exists before onAttach is called on it.
        initCropper();
        mDraweeHolder.onAttach();
        super.onAttachedToWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Invalidations from the holder's top-level drawable must reach this view, or its fades
        // and placeholder would not redraw; the view's own drawables still count.
        return who == mDraweeHolder.getHierarchy().getTopLevelDrawable() || super.verifyDrawable(who);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    public DraweeHolder<GenericDraweeHierarchy> getmDraweeHolder() {
        return mDraweeHolder;
    }

    public void setmDraweeHolder(DraweeHolder<GenericDraweeHierarchy> drawee) {
        this.mDraweeHolder = drawee;
    }
}
