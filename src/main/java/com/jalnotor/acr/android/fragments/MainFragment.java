/*
 * Shows the comic library as a grid and keeps it in step with the files on the device.
 * scanForComics runs on a background thread and searches internal storage, then any SD card,
 * through ComicsManager. Each pass ends in updateAdapter, which runs on the UI thread.
 * updateAdapter starts loadCoverInBackground, which walks DataContainer's comic list one index per
 * call, extracts a first page for each comic without a cover, and hands that page to Picasso
 * through loadCoverFromBackground. The static flags isLoading and canLoadCoversInBackground are
 * shared by all instances and keep scans and cover walks from overlapping. Search, rename and the
 * per-comic menu also act on that list.
 */
package com.jalnotor.acr.android.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.adapters.ComicAdapter;
import com.jalnotor.acr.android.api.parse.ParseHelper;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.comics.Unrarrer;
import com.jalnotor.acr.android.comics.Unzipper;
import com.jalnotor.acr.android.interfaces.IOverflowMenuOpened;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.models.ComicsCollection;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.tools.StorageUtils;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class MainFragment extends DrawerFragment implements IOverflowMenuOpened {
	
	private static final int FIRST_LAUNCH_MAX_DURATION = 30000;
	
	/**
	 * Static, so a scan started by one instance blocks new scans from any instance until it ends
	 * or fails.
	 */
	private static boolean isLoading = false;
	
	@ViewById
	TextView emptyComicsList;
	
	private List<Comic> listSearchedComics;
	
	@ViewById
	SwipeRefreshLayout comicsSwipeRefreshLayout;
	
	@ViewById
	GridView comicsGridview;
	
	private ComicAdapter comicsAdapter;
	private SharedPreferences userPrefs;
	/**
	 * True while covers may still need loading. A scan that finds new comics sets it back to true,
	 * and the end of a cover walk clears it.
	 */
	private static boolean canLoadCoversInBackground = true;
	private ProgressDialog progressDialog;
	/**
	 * Read by loadCoverInBackground to size covers from the screen width.
	 */
	Point screenSize;
	/**
	 * Picasso holds its targets weakly: the cover targets still loading are kept here.
	 */
	private final List<Target> coverTargets = new ArrayList<>();
	
	@AfterViews
	void bindData() {
		userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		screenSize = UIHelper.getScreenDimensions(getActivity());
		
		// skip the scan when comics are already loaded and a scan already ran
		if (DataContainer.getInstance().user.listComics.size() != 0 && DataContainer.getInstance().hasScannedAtLaunch) {
			updateAdapter();
		} else {
			// The grid first shows whatever is already loaded; the scan refreshes it afterwards.
			updateAdapter();
			
			// On first launch, a dialog that cannot be cancelled stays up until scanForComics or
			// onPause calls hideProgressDialog.
			if (DataContainer.getInstance().isFirstLaunch) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle(R.string.first_launch_title);
				progressDialog.setMessage(getString(R.string.first_launch_message));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			
			scanForComics();
		}
		
		comicsSwipeRefreshLayout.setColorSchemeResources(R.color.accentColor, R.color.secondaryColor, R.color.accentColor, R.color.secondaryColor);
		comicsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				scanForComics();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (comicsAdapter != null) {
			boolean listingView = userPrefs.getBoolean("pref_organization_listing", false);
			// A new adapter is built when the listing preference no longer matches the adapter's
			// mode. The grid's click listener reads the comicsAdapter field, so it uses the new
			// adapter.
			if (listingView != comicsAdapter.isListingView()) {
				comicsAdapter = new ComicAdapter(getActivity(), DataContainer.getInstance().user.listComics);
				comicsAdapter.setListener(this);
				comicsGridview.setAdapter(comicsAdapter);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// hideProgressDialog also nulls the field, so its later call from scanForComics does
		// nothing.
		hideProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Background
	public void scanForComics() {
		// A call made while isLoading is true returns at once. The swipe gesture stays disabled
		// until the scan ends.
		if (!isLoading) {
			try {
				DataContainer.getInstance().getListMessages(getActivity());
				
				disableComicsSwipe();
				isLoading = true;
				displayProgressBar(true);
				// The first pass passes false. The second pass passes true and runs only when
				// StorageUtils reports SD card storage. The grid is refreshed after each pass, so
				// internal comics appear before the SD card scan ends.
				boolean hasNewComics = ComicsManager.searchForComics(getActivity(), false);
				displayProgressBar(false);
				// Set before the SD card pass, so a rebind with a non-empty list skips the scan
				// even while that pass is still running.
				DataContainer.getInstance().hasScannedAtLaunch = true;
				
				// New comics may lack covers, so the cover walk is re-armed for the next
				// updateAdapter.
				if (hasNewComics && !canLoadCoversInBackground) {
					canLoadCoversInBackground = true;
				}
				
				boolean isFirstLaunch = DataContainer.getInstance().isFirstLaunch;
				updateAdapter();
				hideProgressDialog();
				if (StorageUtils.hasSdCardStorage(getActivity())) {
					if (isFirstLaunch) {
						toastInUiThread(getString(R.string.scan_first_launch_sdcard));
					}
					
					displayProgressBar(true);
					hasNewComics = ComicsManager.searchForComics(getActivity(), true);
					displayProgressBar(false);
					if (hasNewComics && !canLoadCoversInBackground) {
						canLoadCoversInBackground = true;
					}
					updateAdapter();
				}
				
				isLoading = false;
				enableComicsSwipe();
			} catch (Exception e) {
				e.printStackTrace();
				displayProgressBar(false);
				hideProgressDialog();
				if (DataContainer.getInstance().isFirstLaunch) {
					PrefsManager.edit("PREFS_FIRST_LAUNCH", "true");
				}
				isLoading = false;
				enableComicsSwipe();
			}
		}
	}
	
	@Override
	@UiThread
	public void updateAdapter() {
		if (DataContainer.getInstance().isFirstLaunch) {
			PrefsManager.edit("PREFS_FIRST_LAUNCH", "true");
		}
		
		if (DataContainer.getInstance().user.listComics.size() == 0) {
			emptyComicsList.setVisibility(View.VISIBLE);
		} else {
			Log.d("ACR", "Updating the adapter");
			// The adapter and its click listener are created once; later calls only notify the
			// adapter of list changes.
			if (comicsAdapter == null) {
				comicsAdapter = new ComicAdapter(getActivity(), DataContainer.getInstance().user.listComics);
				comicsAdapter.setListener(this);
				comicsGridview.setAdapter(comicsAdapter);
				comicsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
						selectComic(comicsAdapter.getItem(position), v);
					}
				});
			} else {
				comicsAdapter.notifyDataSetChanged();
			}
			
			// load only one time covers for each comic in background
			if (canLoadCoversInBackground) {
				// Starts at index 0 with no covers counted. The walk clears the flag when it ends,
				// so later updates do not restart it.
				loadCoverInBackground(0, 0);
			}
			
			emptyComicsList.setVisibility(View.GONE);
		}
	}
	
	@Background
	protected void loadCoverInBackground(int comicIndex, int loadedCovers) {
		if (getActivity() != null && comicIndex < DataContainer.getInstance().user.listComics.size()) {
			try {
				Comic selectedComic = DataContainer.getInstance().user.listComics.get(comicIndex);
				
				if (Strings.isNullOrEmpty(selectedComic.coverPath)) {
					try {
						// Example: a 1080-pixel-wide screen gives 360 * 1.25 = 450 wide and 450 *
						// 16 / 9 = 800 high; a 720-pixel screen gives 300 by 533 after integer
						// division.
						int width = (int)((screenSize.x / 3) * 1.25);
						int height = (width * 16) / 9;
						
						if (selectedComic.isRar()) {
							Unrarrer.unrarFirstFile(getActivity(), selectedComic, selectedComic.filePath, selectedComic.name);
						} else {
							Unzipper.unzipFirstPage(getActivity(), selectedComic, selectedComic.filePath, selectedComic.name);
						}
						
						// The extractor is expected to fill coverPath. If it stays empty, no image
						// is loaded, but the comic still counts toward loadedCovers.
						if (!Strings.isNullOrEmpty(selectedComic.coverPath)) {
							loadCoverFromBackground(selectedComic, width, height);
						}
						
						loadedCovers++;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The walk goes on only while the flag holds and another index remains.
					// Otherwise the library is saved, the flag is cleared, and a final
					// updateAdapter runs that starts no new walk.
					if (canLoadCoversInBackground && comicIndex + 1 < DataContainer.getInstance().user.listComics.size()) {
						// save and refresh every few covers; the refresh starts no other walk
						if (loadedCovers % 5 == 0) {
							DataContainer.getInstance().saveComicsLib();
							notifyComicsAdapter();
						}
						loadCoverInBackground(comicIndex + 1, loadedCovers);
					} else {
						DataContainer.getInstance().saveComicsLib();
						canLoadCoversInBackground = false;
						updateAdapter();
						clearPagesFromOldComics();
					}
				} else if (canLoadCoversInBackground && comicIndex + 1 < DataContainer.getInstance().user.listComics.size()) {
					// The counter is unchanged for a comic that already has a cover, and 0 % 5 is
					// 0, so the > 0 test stops saves for skipped comics before any cover has been
					// loaded.
					if (loadedCovers > 0 && loadedCovers % 5 == 0) {
						DataContainer.getInstance().saveComicsLib();
					}
					loadCoverInBackground(comicIndex + 1, loadedCovers);
				} else {
					canLoadCoversInBackground = false;
					updateAdapter();
					clearPagesFromOldComics();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@UiThread
	protected void notifyComicsAdapter() {
		if (comicsAdapter != null) {
			comicsAdapter.notifyDataSetChanged();
		}
	}
	
	@UiThread
	protected void loadCoverFromBackground(final Comic selectedComic, int width, int height) {
		Target coverTarget = new Target() {
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) { }
			
			@Override
			public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
				// The target removes itself from coverTargets once Picasso has finished with it,
				// whether the load succeeded or failed.
				coverTargets.remove(this);
				try {
					if (getParentActivity() != null && selectedComic != null && loadedImage != null) {
						String thumbnailPath = getParentActivity().saveComicThumb(selectedComic, loadedImage);
						
						if (thumbnailPath != null) {
							if (!thumbnailPath.contains("file://")) {
								Log.d("ACR", "Cover is w=" + loadedImage.getWidth());
								thumbnailPath = "file://" + thumbnailPath;
								selectedComic.coverPath = thumbnailPath;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				coverTargets.remove(this);
			}
		};
		
		if (getActivity() != null) {
			// Added before the load starts, so the target is held until one of its callbacks
			// removes it.
			coverTargets.add(coverTarget);
			Picasso.with(getActivity()).load(selectedComic.coverPath).resize(width, height).into(coverTarget);
		}
	}
	
	@Override
	public void searchThroughComics(String query) {
		// Needs reinitSearch to have created listSearchedComics; otherwise no filtering happens.
		// Queries of two or more characters match names case-insensitively under Locale.US rules.
		// Example: "Ba" becomes "ba" and matches both "Batman" and "Alibaba".
		if (query.length() > 1 && listSearchedComics != null && comicsAdapter != null && DataContainer.getInstance().user != null && DataContainer.getInstance().user.listComics != null) {
			listSearchedComics.clear();
			
			String s = query.toLowerCase(Locale.US);
			for (Comic comic : DataContainer.getInstance().user.listComics) {
				// The contains check skips a comic that already equals one in the result list.
				if (comic.name.toLowerCase(Locale.US).contains(s) && !listSearchedComics.contains(comic)) {
					listSearchedComics.add(comic);
				}
			}
			
			if (comicsAdapter != null) {
				comicsAdapter.filterListComics(listSearchedComics);
			}
		} else {
			// Shorter queries restore the full list, but only when the adapter's count differs
			// from the library's, so repeated clears do not refilter.
			if (comicsAdapter != null && DataContainer.getInstance().user != null && DataContainer.getInstance().user.listComics != null
				 && comicsAdapter.getCount() != DataContainer.getInstance().user.listComics.size()) {
				comicsAdapter.filterListComics(DataContainer.getInstance().user.listComics);
			}
		}
	}
	
	@Override
	public void reinitSearch() {
		listSearchedComics = new ArrayList<Comic>();
	}
	
	/**
	 * The dialog closes only after a non-empty name is entered; an empty entry leaves it open.
	 */
	protected void renameComic(final Comic selectedComic) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename, null);
		
		EditText editComicName = (EditText)dialogView.findViewById(R.id.editComicName);
		editComicName.setText(selectedComic.name);
		
		TextView toolbarTitle = (TextView)dialogView.findViewById(R.id.dialogTitle);
		toolbarTitle.setText(selectedComic.name);
		
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		
		TextView validationButton = (TextView)dialogView.findViewById(R.id.validateComicRenameButton);
		validationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newComicName = ((EditText)dialogView.findViewById(R.id.editComicName)).getText().toString();
				if (!Strings.isNullOrEmpty(newComicName)) {
					confirmComicRename(selectedComic, newComicName);
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The name changes before the collections are walked, so each collection holding the old name
	 * gets the comic back under its new name. The library is saved and the grid refreshed before
	 * the file work, which runs in the background.
	 */
	protected void confirmComicRename(Comic selectedComic, String newComicName) {
		try {
			String oldComicName = selectedComic.name;
			selectedComic.name = newComicName;
			
			for (ComicsCollection collection : DataContainer.getInstance().user.listCollections) {
				if (collection.getListComicsName().contains(oldComicName)) {
					collection.getListComicsName().remove(oldComicName);
					collection.addComicToCollection(selectedComic);
				}
			}
			
			getParentActivity().saveLibraryInBackground();
			updateAdapter();
			renameComicFile(oldComicName, selectedComic);
			
			UIHelper.toast(getActivity(), String.format(getString(R.string.comic_rename_success), newComicName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Background
	protected void renameComicFile(String oldComicName, Comic selectedComic) {
		try {
			ParseHelper.updateComicName(oldComicName, selectedComic);
			
			// Rename comic file
			File comicFile = new File(selectedComic.filePath);
			if (comicFile.exists()) {
				// The extension is the text after the last dot. For example, "Vol.2.cbz" splits
				// into Vol, 2 and cbz, so the file becomes the new name plus ".cbz" in the same
				// folder.
				String[] splittedFilePath = comicFile.getName().split("\\.");
				String extension = "";
				if (splittedFilePath.length > 0) {
					extension = splittedFilePath[splittedFilePath.length - 1];
				}
				File newComicFile = new File(comicFile.getParentFile(), selectedComic.name + "." + extension);
				// If renameTo fails, filePath keeps the old path, which still points at the
				// unrenamed file.
				if (comicFile.renameTo(newComicFile)) {
					selectedComic.filePath = newComicFile.getPath();
				}
			}
			
			// Rename the folder holding the extracted pages
			if (selectedComic.listPages.size() > 0) {
				// The pages folder is the parent of the first page, whose name is stored relative to
				// baseFilesFolderPath. It is renamed to the new comic name in the same parent, and
				// the pages are then found under the new folder.
				File firstPageFile = new File(selectedComic.baseFilesFolderPath, selectedComic.listPages.get(0));
				File comicFolder = new File(firstPageFile.getParent());
				File newComicFolder = new File(comicFolder.getParent(), selectedComic.name);
				if (comicFolder.renameTo(newComicFolder)) {
					selectedComic.baseFilesFolderPath = newComicFolder.getPath();
				}
			}
			
			// The new paths are kept.
			DataContainer.getInstance().saveComicsLib();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Background
	protected void clearPagesFromOldComics() {
	}
	
	@UiThread
	protected void disableComicsSwipe() {
		comicsSwipeRefreshLayout.setEnabled(false);
	}
	
	@UiThread
	protected void enableComicsSwipe() {
		// Also stops the refresh spinner that the swipe gesture started.
		comicsSwipeRefreshLayout.setRefreshing(false);
		comicsSwipeRefreshLayout.setEnabled(true);
	}
	
	@UiThread
	public void hideProgressDialog() {
		// Clearing the field after dismiss makes any second call do nothing. If dismiss throws,
		// the field stays set.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onMenuOpen(View v, int position, final Comic selectedComic) {
		try {
			// Fall back to a dialog when the support popup menu is unavailable
			Class.forName("android.support.v7.internal.view.menu.MenuBuilder");
			PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			popupMenu.inflate(R.menu.popup_comic);
			
			// Only one of the two read-state items is kept: a comic never read offers mark as
			// read, and any other comic offers mark as unread.
			if (selectedComic.readCount == 0) {
				popupMenu.getMenu().removeItem(R.id.action_mark_as_unread); 
			} else {
				popupMenu.getMenu().removeItem(R.id.action_mark_as_read);
			}
			
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					if (id == R.id.action_add_to_collection) {
						getParentActivity().addToCollection(selectedComic);
					} else if (id == R.id.action_rename) {
						renameComic(selectedComic);
					} else if (id == R.id.action_mark_as_unread) {
						reinitComicReadCount(selectedComic);
					} else if (id == R.id.action_mark_as_read) {
						markAsRead(selectedComic);
					}
					
					return false;
				}
			});
			
			popupMenu.show();
		} catch (ClassNotFoundException|java.lang.Error e) {
			openAlternativeMenu(position, selectedComic);
		}
	}
	
	public void openAlternativeMenu(final int position, final Comic selectedComic) {
		String[] actions = new String[] {
			getString(R.string.add_to_collection),
			getString(R.string.rename),
			getString(R.string.mark_as_unread)
		};
		
		// The third entry follows the same rule as the popup: it reads mark as read for a comic
		// never read. On click, readCount is checked again to pick the action.
		if (selectedComic.readCount == 0) {
			actions[2] = getString(R.string.mark_as_read);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(selectedComic.name).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					getParentActivity().addToCollection(selectedComic);
				} else if (which == 1) {
					renameComic(selectedComic);
				} else if (which == 2) {
					if (selectedComic.readCount == 0) {
						markAsRead(selectedComic);
					} else {
						reinitComicReadCount(selectedComic);
					}
				}
			}
		});
		
		builder.create().show();
	}
}
