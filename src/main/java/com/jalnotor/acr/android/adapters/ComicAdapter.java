/*
 * Binds Comic objects to RecyclerView rows showing the cover, name, favourite state, reading
 * progress and read badge, and routes clicks to an IComicClick listener. Covers are decoded
 * through Fresco at a size derived from the screen width, the column count and free memory. When a
 * comic has no cover file on disk and is not a PDF, the cover is extracted from its archive on a
 * background Bolts task and saved through RealmGuardian, and the row is then rebound on the UI
 * thread. The context must be an AcrActivity, because it is cast to read manga mode and to run
 * collection and read-state actions. Row 0 uses a header layout but still shows listComics index
 * 0.
 */
package com.jalnotor.acr.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.comics.ComicsExtension;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.interfaces.IComicClick;
import com.jalnotor.acr.android.models.Archiver;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.jalnotor.acr.android.views.AstonishingImageView;
import com.jalnotor.acr.android.views.AstonishingKenView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

public class ComicAdapter extends RecyclerView.Adapter<ComicAdapter.ViewHolder> {

    protected Context context;
    protected List<Comic> listComics;
    protected IComicClick comicClickListener;

    /**
     * Read once from shared preferences in the constructor. True selects the listing layout for
     * non-header rows, and a later change to the preference applies only to a newly built adapter.
     */
    private boolean isListingView;
    /**
     * Set by setComicCover the first time free memory is seen below 100000 bytes, and never
     * cleared in this class.
     */
    private boolean isInLowMemoryMode = false;

    /**
     * Base cover decode width in pixels, before the header, column and memory adjustments.
     */
    private static final int THUMB_SIZE = 512;
    private int columns;
    private boolean isMangaMode = false;
    /**
     * Captured once at construction, so later size changes are not reflected until a new adapter
     * is built.
     */
    private Point screenSize;

    public ComicAdapter(Context context, List<Comic> listComics, IComicClick comicClickListener, int columns) {
        this.context = context;
        this.listComics = listComics;
        this.comicClickListener = comicClickListener;
        // Requires an AcrActivity context; any other Context fails here with ClassCastException,
        // and the Activity cast below needs the same.
        this.isMangaMode = ((AcrActivity) context).isMangaApp();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isListingView = prefs.getBoolean(context.getString(R.string.pref_organization_listing_key), false);

        screenSize = UIHelper.getScreenDimensions((Activity) context);

        this.columns = columns;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView comicName;
        AstonishingImageView comicCover;
        ImageView favoriteButton;
        ImageView readStatusButton;
        View progressBar;
        View moreButton;
        TextView comicIssues;

        public ViewHolder(View itemView) {
            super(itemView);
            comicName = itemView.findViewById(R.id.comicName);
            // comicCover and comicIssues stay null when the inflated layout lacks them. The other
            // views are used unchecked when binding, so every row layout must contain them.
            if (itemView.findViewById(R.id.comicCover) != null) {
                comicCover = itemView.findViewById(R.id.comicCover);
            }
            favoriteButton = itemView.findViewById(R.id.favoriteButton);
            readStatusButton = itemView.findViewById(R.id.readStatusButton);
            progressBar = itemView.findViewById(R.id.progressBar);
            moreButton = itemView.findViewById(R.id.moreButton);
            if (itemView.findViewById(R.id.comicIssues) != null) {
                comicIssues = itemView.findViewById(R.id.comicIssues);
            }
        }
    }

    @Override
    public ComicAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        View comicView;
        if (type == 0) {
            comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_header, parent, false);
        } else {
            if (isListingView) {
                comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_listing, parent, false);
            } else {
                comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic, parent, false);
            }
        }

        ComicAdapter.ViewHolder newViewHolder = new ComicAdapter.ViewHolder(comicView);

        // Guarded because a row layout may have no comicCover view.
        if (newViewHolder.comicCover != null) {
            newViewHolder.comicCover.setHierarchy(newViewHolder.comicCover.getDefaultHierarchy());
        }

        return newViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Comic comic = getItem(position);

        // When comic.isValid() is false nothing is bound, so a recycled row keeps whatever it
        // showed before.
        if (!comic.isValid()) {
            return;
        }

        // Display the comic cover
        String coverPath;
        // A cover is used only when the path is set and the file still exists on disk. A deleted
        // file falls through to extraction, or to the placeholder for PDFs.
        if (!Strings.isNullOrEmpty(comic.getCoverPath()) && new File(comic.getCoverPath()).exists()) {
            coverPath = comic.getCoverPath();

            if (holder.comicCover != null) {
                setComicCover(holder.comicCover, coverPath, position);
                if (holder.comicCover instanceof AstonishingKenView) {
                    holder.comicCover.displayImage(coverPath);
                }
            }
        }
        // If cover path is missing, extract it from the archive
        else if (!ComicsManager.isPdfFile(comic.getFilePath())) {
            // A recycled row drops the previous comic's cover while this one is extracted.
            if (holder.comicCover != null) {
                holder.comicCover.setImageResource(R.drawable.ic_launcher_web);
            }
            WeakReference<AstonishingImageView> refViewCover = new WeakReference<>(holder.comicCover);
            // When extraction finishes, the row is refreshed by this position rather than through
            // the view reference.
            extractCoverPath(comic.getFilePath(), comic.getId(), position, refViewCover);
        } else {
            // Remove the replaced cover;
            if (holder.comicCover != null) {
                holder.comicCover.setImageResource(R.drawable.ic_launcher_web);
            }
        }

        holder.comicName.setText(comic.getName());

        updateFavoriteImage(comic, holder.favoriteButton);

        // Listeners are cleared first because they are only reattached when a listener exists;
        // without the reset, a recycled row would keep the previous comic's handler.
        holder.itemView.setOnClickListener(null);
        if (comicClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comicClickListener != null) {
                        comicClickListener.onComicClick(comic);
                    }
                }
            });
        }

        holder.favoriteButton.setOnClickListener(null);
        if (comicClickListener != null) {
            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comicClickListener != null) {
                        comicClickListener.onFavoriteClick(comic);
                        // The icon is redrawn from comic.isFavorite() right after the listener
                        // call, so it shows the new state only if the listener has already updated
                        // the comic.
                        updateFavoriteImage(comic, holder.favoriteButton);

                        // Spins the button one full turn about its vertical axis over 300 ms.
                        holder.favoriteButton.animate()
                                .setDuration(300)
                                .setInterpolator(new AccelerateInterpolator())
                                .rotationYBy(360);
                    }
                }
            });
        }

        holder.moreButton.setOnClickListener(null);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreMenu(comic, v);
            }
        });

        int progress = ComicsExtension.getReadingProgress(comic, isMangaMode);
        // The progress bar must sit in a PercentRelativeLayout, or this cast fails. widthPercent
        // is a fraction of the row, so a progress of 45 gives 0.45, and requestLayout applies it.
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
        layoutParams.getPercentLayoutInfo().widthPercent = (float) progress / 100;
        holder.progressBar.requestLayout();

        // The read badge shows for any comic read at least once, separately from the progress bar.
        if (comic.getReadCount() > 0) {
            holder.readStatusButton.setVisibility(View.VISIBLE);
        } else {
            holder.readStatusButton.setVisibility(View.GONE);
        }


    }

    /**
     * For the header row on a tablet, 512 doubles to 1024 in landscape or becomes 768 in portrait
     * (512 * 1.5 narrowed back to int); on a phone it stays 512. Other rows get one column's share
     * of the screen width, capped at 512, so 1080 px over 3 columns gives 360.
     */
    private void setComicCover(AstonishingImageView coverImage, String coverPath, int position) {
        int coverSize = THUMB_SIZE;
        if (position == 0) {
            if (UIHelper.isTablet(context)) {
                if (UIHelper.isInLandscape(context)) {
                    coverSize *= 2;
                } else {
                    coverSize *= 1.5;
                }
            }
        } else {
            coverSize = Math.min(screenSize.x / columns, coverSize);
        }

        // With under 100000 free bytes in the current heap, the size drops to 60%, for example 360
        // to 216. Because the flag then stays true, only this first low-memory call is reduced.
        if (!isInLowMemoryMode && Runtime.getRuntime().freeMemory() < 100000) {
            coverSize *= 0.6;
            isInLowMemoryMode = true;
        }

        // The decode is resized toward coverSize wide and coverSize * 16 / 9 tall, so 360 gives
        // 360 by 640.
        ImageRequest imageRequest = ImageRequestBuilder.
                newBuilderWithSource(Uri.parse("file://" + coverPath))
                .setResizeOptions(new ResizeOptions(coverSize, coverSize * 16 / 9))
                .build();

        // Passing the view's old controller lets Fresco reuse it for the recycled view.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(coverImage.getController())
                .setImageRequest(imageRequest)
                .build();

        coverImage.setController(controller);
    }

    /**
     * Offers mark-as-read or mark-as-unread, depending on whether the comic has been read, and
     * removes the other. For an invalid comic the menu is not shown at all. Subclasses override
     * this to use their own menu.
     */
    protected void openMoreMenu(final Comic selectedComic, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.popup_comic);

        if (selectedComic.isValid()) {
            if (selectedComic.getReadCount() == 0) {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_unread);
            } else {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_read);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    onPopupItemClick(itemId, selectedComic);

                    return false;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Ids not matched here are ignored, which lets subclasses handle their own after calling this.
     * Read-state changes refresh every row, so the badge and progress bar are redrawn.
     */
    protected void onPopupItemClick(int itemId, Comic selectedComic) {
        if (itemId == R.id.action_add_to_collection) {
            ((AcrActivity) context).addToCollection(selectedComic);
        } else if (itemId == R.id.action_edit) {
            editComic(selectedComic);
        } else if (itemId == R.id.action_mark_as_unread) {
            ((AcrActivity) context).markAsUnread(selectedComic);
            notifyDataSetChanged();
        } else if (itemId == R.id.action_mark_as_read) {
            ((AcrActivity) context).markAsRead(selectedComic);
            notifyDataSetChanged();
        }
    }

    private void editComic(Comic selectedComic) {
        // Requires a non-null comicClickListener, because this path calls it directly.
        comicClickListener.editComic(selectedComic);
    }

    private void updateFavoriteImage(Comic comic, ImageView favoriteButton) {
        if (comic.isFavorite()) {
            favoriteButton.setImageResource(R.drawable.favorite_bubble);
        } else {
            favoriteButton.setImageResource(R.drawable.not_favorite_bubble);
        }
    }

    /**
     * Runs Archiver.extractCover off the main thread. Any exception there is logged and turns into
     * an empty path, which the continuation treats as nothing to save.
     */
    private void extractCoverPath(final String filePath, final String comicId, final int position, final WeakReference<AstonishingImageView> refViewCover) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                String createdCoverPath = "";
                try {
                    createdCoverPath = Archiver.extractCover(context, filePath, comicId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ACR", "Error while unrarring the cover path");
                }

                return createdCoverPath;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // Runs on the UI thread through UI_THREAD_EXECUTOR, so saving the path and calling
                // notifyItemChanged happen there.
                if (task.isCancelled()) {
                    Log.d("ACR", "Task cancelled");
                } else if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    Log.d("ACR", "Error while unrarring the cover path with Bolts");
                } else {
                    String coverPath = task.getResult();
                    if (context != null && !Strings.isNullOrEmpty(coverPath)) {
                        RealmGuardian.saveCoverPathFromId(context, comicId, coverPath);
                        Log.d("ACR", "New cover path updated!");
                        // Asks RecyclerView to rebind the row at the position captured when
                        // extraction started.
                        notifyItemChanged(position);
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return listComics.size();
    }


    public Comic getItem(int position) {
        return listComics.get(position);
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so callers must call a notify
     * method afterwards.
     */
    public void setListComics(List<Comic> listComics) {
        this.listComics = listComics;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type; every other row is type 1.
        return position == 0 ? 0 : 1;
    }
}
