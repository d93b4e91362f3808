/*
 * Shows the signed-in Parse user's profile and reading statistics, lets the user push local data
 * to Parse, and logs the user out. afterViews styles the labels and fills them through bindStats
 * only while ParseHelper reports a connection. When there is no connection, onResume switches the
 * drawer to item 0. bindStats merges per-comic read counts from ParseHelper's list with the local
 * library in DataContainer, and takes the totals from fields on the current ParseUser. A sync runs
 * on a background thread: ComicsManager resolves conflicts, the user is saved, and the callbacks
 * restore the sync button and progress bar.
 */
package com.jalnotor.acr.android.fragments;

import android.view.View;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.parse.IParseUserRefreshedListener;
import com.jalnotor.acr.android.api.parse.ParseComic;
import com.jalnotor.acr.android.api.parse.ParseHelper;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.FontManager;
import com.jalnotor.acr.android.tools.NetworkHelper;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_logged_account)
public class LoggedAccountFragment extends DrawerFragment {
	
	@ViewById
	View logoutButton;
	
	@ViewById
	View syncButton;
	
	@ViewById
	TextView profileTitle;
	
	@ViewById
	TextView statsReadPagesLabel;
	
	@ViewById
	TextView statsReadComicsLabel;
	
	@ViewById
	TextView mostReadComicLabel;
	
	@ViewById
	TextView mostReadComicCountLabel;
	
	@ViewById
	TextView ellapsedTimeLabel;
	
	@ViewById
	TextView ellapsedTimeAndroidLabel;
	
	@AfterViews
	void afterViews() {
		if (ParseHelper.isConnected()) {
			profileTitle.setTypeface(FontManager.RobotoLight);
			statsReadPagesLabel.setTypeface(FontManager.RobotoLight);
			statsReadComicsLabel.setTypeface(FontManager.RobotoLight);
			mostReadComicLabel.setTypeface(FontManager.RobotoLight);
			mostReadComicCountLabel.setTypeface(FontManager.RobotoLight);
			ellapsedTimeLabel.setTypeface(FontManager.RobotoLight);
			ellapsedTimeAndroidLabel.setTypeface(FontManager.RobotoLight);
			
			bindStats();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The stats are filled only when connected (see afterViews), so without a connection the
		// drawer switches to item 0 instead.
		if (!ParseHelper.isConnected()) {
			getParentActivity().selectDrawerItem(0);
		}
	}

	/**
	 * Counts every comic in ParseHelper's list first, then only the local comics whose name is not
	 * in that list, so a name found in both counts once with its Parse value. Example: Parse A=3
	 * and B=5, plus local B=9 and C=4, give 3+5+4 = 12 reads, with B most read at 5. On a tie the
	 * comic seen first wins, because the test is strictly greater-than.
	 */
	private void bindStats() {
		int maxRead = 0;
		int readComicsCount = 0;
		String mostReadComicName = null;
		
		Set<String> setAlreadyAddedComics = new HashSet<String>();
		List<ParseComic> listParseComics = ParseHelper.getListParseComics();
		for (ParseComic comic : listParseComics) {
			setAlreadyAddedComics.add(comic.name);
			readComicsCount += comic.readTimesCount;
			if (comic.readTimesCount > maxRead) {
				mostReadComicName = comic.name;
				maxRead = comic.readTimesCount;
			}
		}
		
		for (Comic comic : DataContainer.getInstance().user.listComics) {
			if (!setAlreadyAddedComics.contains(comic.name)) {
				readComicsCount += comic.readCount;
				if (comic.readCount > maxRead) {
					mostReadComicName = comic.name;
					maxRead = comic.readCount;
				}
			}
		}
		
		ParseUser user = ParseUser.getCurrentUser();
		
		int totalComicsRead = user.getInt("totalComicsRead");
		// A stored total of 0 is replaced by the computed sum when that sum is positive. put
		// changes only the current user object; nothing in this method saves it.
		if (totalComicsRead == 0 && readComicsCount > 0) {
			totalComicsRead = readComicsCount;
			user.put("totalComicsRead", totalComicsRead);
		}
		
		profileTitle.setText(user.getUsername());
		statsReadComicsLabel.setText(Integer.toString(totalComicsRead));
		statsReadPagesLabel.setText(Integer.toString(user.getInt("totalPagesRead")));
		
		// If no comic has been read at least once, both most-read labels keep their layout text.
		if (mostReadComicName != null) {
			mostReadComicLabel.setText(mostReadComicName);
			mostReadComicCountLabel.setText(Integer.toString(maxRead));
		}
		
		int minutes = user.getInt("ellapsedTime");
		ellapsedTimeLabel.setText(getFormattedTimeFromMinutes(minutes));
		
		minutes = user.getInt("ellapsedTimeAndroid");
		ellapsedTimeAndroidLabel.setText(getFormattedTimeFromMinutes(minutes));
	}
	
	/**
	 * Splits minutes into days, hours within the day, and minutes within the hour, and leaves out
	 * zero days and zero hours. Example: 1505 gives 1d1h5m; 1445 gives 1d5m because 24 % 24 is 0;
	 * 0 gives 0m.
	 */
	private String getFormattedTimeFromMinutes(int minutes) {
		int days = minutes / (60 * 24);
		int hours = minutes / 60 % 24;
		int minutesOfHour = minutes % 60;
		
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days);
			sb.append("d");
		}
		
		if (hours > 0) {
			sb.append(hours);
			sb.append("h");
		}
		
		sb.append(minutesOfHour);
		sb.append("m");
		
		return sb.toString();
	}
	
	@Override
	public void searchThroughComics(String query) {}
	
	@Override
	public void reinitSearch() {}
	
	@Background
	@Click(R.id.syncButton)
	public void onSyncClick() {
		// The button is hidden while a sync runs and shown again by whichever callback ends it, so
		// a second sync cannot start meanwhile.
		if (NetworkHelper.isConnected(getActivity())) {
			changeSyncButtonVisibility(false);
			getParentActivity().displayProgressBar(true);
			
			ComicsManager.resolveUserConflicts(new IParseUserRefreshedListener() {
				@Override
				public void onParseUserRefreshed() {
					// The user is prepared for saving only after conflicts are resolved, so the
					// save sends the resolved data.
					ParseHelper.prepareUserForSave();
					
					ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							// The save finishes asynchronously and the fragment may be detached by
							// then, so every UI step is skipped when getParentActivity is null.
							if (getParentActivity() != null) {
								getParentActivity().displayProgressBar(false);
								changeSyncButtonVisibility(true);
								if (e != null) {
									getParentActivity().toastInUiThread(getString(R.string.sync_network_error));
								} else {
									getParentActivity().toastInUiThread(getParentActivity().getString(R.string.sync_success));
									getParentActivity().updateDrawerFooter();
									DataContainer.getInstance().saveComicsLib();
								}
							}
						}
					});
				}
				
				@Override
				public void onParseUserError(Exception e) {
					if (getParentActivity() != null) {
						getParentActivity().displayProgressBar(false);
						changeSyncButtonVisibility(true);
						
						// A null exception restores the button and progress bar without a toast.
						if (e != null) {
							getParentActivity().toastInUiThread(getString(R.string.sync_network_error));
						}
					}
				}
			});
		} else {
			getParentActivity().toastInUiThread(getString(R.string.sync_network_error));
		}
	}
	
	@UiThread
	protected void changeSyncButtonVisibility(boolean display) {
		if (display) {
			syncButton.setVisibility(View.VISIBLE);
		} else {
			syncButton.setVisibility(View.GONE);
		}
	}
	
	@Click(R.id.logoutButton)
	void onLogoutClick() {
		ParseUser.logOut();
		getParentActivity().selectDrawerItem(1);
	}

	@Override
	public void onMenuOpen(View v, int position, Comic selectedComic) {}
	
	@Override
	public void updateAdapter() {}
}
