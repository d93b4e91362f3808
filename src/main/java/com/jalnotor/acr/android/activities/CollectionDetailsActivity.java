/*
 * Shows the comics of one stored collection in a grid with a full-width header, and lets the user
 * edit, delete or fill the collection, or ask for suggestions. onCreate checks that the intent
 * carries a collection id and opens a Realm; afterViews looks up the collection and builds the
 * grid and adapter, closing the screen if the id or the collection is missing. Menu actions change
 * the collection through RealmGuardian and then refresh the adapter. Some reload the whole list;
 * others notify the header at position 0 and comic rows offset by one. Suggestions come from a
 * recursive forward scan over all comics, are kept in listSuggestions and are offered in a
 * multi-choice dialog. One Realm instance is shared by every method and closed in onDestroy.
 */
package com.jalnotor.acr.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.adapters.CollectionDetailsAdapter;
import com.jalnotor.acr.android.comics.ComicsExtension;
import com.jalnotor.acr.android.interfaces.IComicClick;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A page which contains all the comics of a collection.
 */
public class CollectionDetailsActivity extends AcrActivity implements IComicClick {

	private ComicsCollection selectedCollection;
	/**
	 * Key of the string extra that carries the id of the collection to show;
	 * NewCollectionActivity_ is also given it when the user edits the collection.
	 */
	public static final String INTENT_COLLECTION_ID = "INTENT_COLLECTION_ID";

	RecyclerView recyclerView;

	private Realm realm;
	private CollectionDetailsAdapter adapter;
	private List<Comic> listComics;
	/**
	 * Stays null until a suggestion search finds at least one comic, and is set back to null once
	 * chosen suggestions are added. Its insertion order fixes the dialog order that selected
	 * indices refer to.
	 */
	private Set<String> listSuggestions;

	/**
	 * The enter transition is set before super.onCreate. When the collection id extra is missing,
	 * the activity finishes before the Realm is opened, which is why onDestroy checks realm for
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set slide transition for enter
		if (isLollipop()) {
			Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.slide_right);
			getWindow().setEnterTransition(transition);
		}

		super.onCreate(savedInstanceState);

		if(!getIntent().hasExtra(INTENT_COLLECTION_ID)) {
			finish();
			return;
		}

		realm = RealmGuardian.getRealm(this);
	}

	/**
	 * Resolves the collection from the intent id and wires up the grid and adapter; every later
	 * method assumes selectedCollection, listComics and adapter were set here.
	 */
	void afterViews() {
		String collectionId = getIntent().getStringExtra(INTENT_COLLECTION_ID);
		if(collectionId == null) {
			finish();
			return;
		}

		selectedCollection = RealmGuardian.getCollectionById(realm, collectionId);
		if(selectedCollection == null) {
			finish();
			return;
		}

		setActionBarTitle(selectedCollection.getName());

		// Setup the recycler view
		recyclerView.setHasFixedSize(false);

		final int columns = getResources().getInteger(R.integer.comics_column_count);
		GridLayoutManager glm = new GridLayoutManager(this, columns);
		// Position 0 is the collection header and takes all columns; every comic takes one cell.
		// With 3 columns, the header fills row one and comics 1 to 3 fill row two.
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position){
				if (position == 0){
					return columns;
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(glm);

		listComics = RealmGuardian.getComicsFromCollection(realm, selectedCollection);
		// The adapter gets the column count and the collection along with the comics, and it puts
		// the header at position 0, so comic i sits at adapter position i + 1.
		adapter = new CollectionDetailsAdapter(this, listComics, this, selectedCollection, columns);
		recyclerView.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful edit (editCollection) only the header (position 0) is redrawn.
		if(requestCode == REQUEST_NEW_COLLECTION && resultCode == RESULT_OK) {
			adapter.notifyItemChanged(0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_edit) {
			editCollection();
		} else if(item.getItemId() == R.id.action_delete) {
			deleteCollection();
		} else if(item.getItemId() == R.id.action_suggest_me) {
			suggestComics();
		} else if(item.getItemId() == R.id.action_add_several_comics) {
			offerToAddSeveralComics();
		}

		// Every branch still falls through to the superclass, so items not handled here (such as
		// home navigation) are dealt with there.
		return super.onOptionsItemSelected(item);
	}

	private void suggestComics() {
		initSearchForSuggestions(true, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.realm != null) {
			this.realm.close();
		}
	}

	@Override
	public void onComicClick(Comic comic) {
		super.onComicClick(comic);
	}

	@Override
	public void onFavoriteClick(Comic comic) {
		super.onFavoriteClick(realm, comic);
	}

	@Override
	public void editComic(Comic comic) {
		ComicDetailsActivity_.intent(this).extra("INTENT_COMIC_ID", comic.getId()).start();
	}

	/**
	 * Started for a result so that onActivityResult can redraw the header after the collection is
	 * renamed or edited.
	 */
	private void editCollection() {
		NewCollectionActivity_.intent(this)
				.extra(INTENT_COLLECTION_ID, selectedCollection.getId())
				.startForResult(REQUEST_NEW_COLLECTION);
	}

	/**
	 * Shows a dialog so that the user can quickly add several comics to the collection.
	 */
	private void offerToAddSeveralComics() {
		// Only names of comics not yet in the collection are offered. The dialog's checked
		// positions index into this list, so it must not change while the dialog is open.
		final List<String> listOfAllComics = new ArrayList<>();
		for(Comic comic : RealmGuardian.getAllComics(realm)) {
			if(!ComicsExtension.hasCollectionAComic(selectedCollection, comic)) {
				listOfAllComics.add(comic.getName());
			}
		}

		if(listOfAllComics.isEmpty()) {
			UIHelper.toast(this, getString(R.string.collection_multiple_add_no_more));
		} else {

			// Ask the user which comics he would like to add
			final List<Integer> selectedItems = new ArrayList<>();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.setTitle(R.string.collection_add_several_comics)
					.setMultiChoiceItems(listOfAllComics.toArray(new String[listOfAllComics.size()]), null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int selected, boolean isSelected) {
									// Integer.valueOf makes remove drop the matching value rather
									// than the element at that position. Removing index 2 from [5,
									// 2] would otherwise fail or drop the wrong entry.
									if (isSelected) {
										// if the user checked the item, add it to the selected items
										selectedItems.add(selected);
									} else if (selectedItems.contains(selected)) {
										// Else, if the item is already in the array, remove it
										selectedItems.remove(Integer.valueOf(selected));
									}
								}
							}

					)
					.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							if(!selectedItems.isEmpty()) {
								addSelectedComicsToCollection(listOfAllComics, selectedItems);
							}
							dialogInterface.dismiss();
						}
					})
					.create();

			dialog.show();
		}
	}

	/**
	 * Each selected position is mapped back to a name, and then to a comic by name. Names with no
	 * matching comic are skipped, but the toast still counts every selection.
	 */
	private void addSelectedComicsToCollection(List<String> listSuggestions, List<Integer> selectedItems) {
		for (int selectedItem : selectedItems) {
			String selected = listSuggestions.get(selectedItem);
			Comic comic = RealmGuardian.getComicByName(realm, selected);
			if (comic != null) {
				RealmGuardian.addComicToCollection(realm, selectedCollection, comic);
			}
		}

		String message;
		if(selectedItems.size() == 1) {
			message = getString(R.string.collection_multiple_add_one);
		} else {
			message = getString(R.string.collection_multiple_add_multiple, selectedItems.size());
		}

		toastInUiThread(message);
		updateAdapter();
	}

	private void deleteCollection() {
		// The name is read before deletion because a deleted Realm object can no longer be read,
		// and it is still needed for the toast.
		String name = selectedCollection.getName();
		RealmGuardian.deleteCollection(realm, selectedCollection);
		UIHelper.toast(this, getString(R.string.collection_delete_success, name));
		finish();
	}

	public void useAsCover(Comic comic) {
		RealmGuardian.useAsCollectionCover(realm, selectedCollection, comic);
		// Only the header is redrawn, since the cover is shown there.
		adapter.notifyItemChanged(0);
	}

	public void removeFromCollection(Comic comic) {
		if(comic.isValid()) {
			// The list index is taken before removal, and adapter positions are one higher because
			// of the header. Removing the first comic (index 0) notifies position 1. The header is
			// then redrawn after the read count is recomputed.
			int index = listComics.indexOf(comic);
			listComics.remove(comic);
			RealmGuardian.removeFromCollection(realm, selectedCollection, comic);
			adapter.calculateReadCount();
			adapter.notifyItemRemoved(index + 1);
			adapter.notifyItemChanged(0);
		}
	}

	/**
	 * Reloads the comics from Realm instead of patching the list, because several comics may have
	 * been added at once.
	 */
	private void updateAdapter() {
		listComics = RealmGuardian.getComicsFromCollection(realm, selectedCollection);
		adapter.setListComics(listComics);
		adapter.calculateReadCount();
		adapter.notifyDataSetChanged();
	}

	// region SUGGESTIONS

	protected void initSearchForSuggestions(boolean displayMessageIfEmpty, boolean displayDialogIfFound) {
		// The search starts from the comic named by the last entry of the collection's comic list.
		// If the collection is empty, a toast is shown only when displayMessageIfEmpty is true.
		if (selectedCollection.getListComicsName().size() > 0) {
			// On cherche une suggestion de BD à partir du dernier comic dans la collection
			Comic comicToLookFrom = RealmGuardian.getComicById(
					realm,
					selectedCollection.getListComicsName().get(selectedCollection.getListComicsName().size() - 1).getName());

			if (comicToLookFrom != null) {
				searchForSuggestionAtIndex(comicToLookFrom, 1, new ArrayList<String>(), displayDialogIfFound);
			}
		} else if(displayMessageIfEmpty) {
			toastInUiThread(getString(R.string.collection_no_suggestions));
		}
	}

	/**
	 * Looks at the comic `index` places after originComic in the list of all comics and keeps
	 * going one step at a time while names stay similar. Each matching step recurses once, so the
	 * depth grows with the length of the run of similar comics.
	 */
	protected void searchForSuggestionAtIndex(Comic originComic, int index, ArrayList<String> listIdsToKeep, boolean displayDialogIfFound) {
		// Tente de récupérer le prochain comic et sa similarité
		List<Comic> listAllComics = RealmGuardian.getAllComics(realm);
		int comicIndex = RealmGuardian.indexOfComic(listAllComics, originComic);
		comicIndex += index;

		// If there is a suggestion left to look
		if(comicIndex < listAllComics.size()) {
			// Récupère le comic à l'index et sa similarité
			Comic comicAtIndex = listAllComics.get(comicIndex);
			int similarity = Strings.getSimilarityLevel(originComic.getName(), comicAtIndex.getName());

			// A match needs a similarity above 3, plus either at least half the origin name's
			// length or more than 15. For a 10-character origin name, 6 matches, 4 stops the scan
			// (4 < 5), and 16 would match whatever the length.
			if (
					similarity > 3 &&
							(
									similarity >= originComic.getName().length() / 2 ||
											similarity > 15
							)
					) {
				// Add the comic to the list
				if (!listIdsToKeep.contains(comicAtIndex.getName()) &&
						!ComicsExtension.hasCollectionAComic(selectedCollection, comicAtIndex)) {
					listIdsToKeep.add(comicAtIndex.getName());
				}

				// Move to the next comic
				searchForSuggestionAtIndex(originComic, index + 1, listIdsToKeep, displayDialogIfFound);
			} else {
				// Stop the research at this index because similarity is over
				displaySuggestions(listIdsToKeep, displayDialogIfFound);
			}
		} else {
			// End of list reached: stop recursivity
			displaySuggestions(listIdsToKeep, displayDialogIfFound);
		}
	}

	protected void displaySuggestions(ArrayList<String> listIdsToKeep, boolean displayDialogIfFound) {
		if (!listIdsToKeep.isEmpty()) {
			// The list is copied into a LinkedHashSet, which drops duplicates and keeps scan
			// order.
			listSuggestions = new LinkedHashSet<>(listIdsToKeep);

			if(displayDialogIfFound) {
				collectionSuggestionsClick(null);
			}
		} else {
			toastInUiThread(getString(R.string.collection_no_suggestions));
		}
	}

	/**
	 * Takes a View so it can act as a click handler. displaySuggestions calls it with null to open
	 * the dialog straight away.
	 */
	public void collectionSuggestionsClick(View view) {
		if(listSuggestions != null && !listSuggestions.isEmpty()) {
			final List<Integer> selectedItems = new ArrayList<>();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.setTitle(R.string.collections_suggest_me)
					.setMultiChoiceItems(listSuggestions.toArray(new String[listSuggestions.size()]), null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int selected, boolean isSelected) {
									if (isSelected) {
										// if the user checked the item, add it to the selected items
										selectedItems.add(selected);
									} else if (selectedItems.contains(selected)) {
										// Else, if the item is already in the array, remove it
										selectedItems.remove(Integer.valueOf(selected));
									}
								}
							}

					)
					.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							// Unlike the several-comics dialog, this runs even when nothing is
							// checked; the loop then adds nothing and the list is still reloaded.
							addSelectedSuggestionsToCollection(selectedItems);
						}
					})
					.create();

			dialog.show();
		}
	}

	public void cancelAddCollectionClick(View view) {
	}

	protected void addSelectedSuggestionsToCollection(List<Integer> selectedItems) {
		for (int selectedItem : selectedItems) {
			// The set is turned into an array to index it. Since it is a LinkedHashSet, this has
			// the same order as the array the dialog was built from, so the checked positions line
			// up.
			String selected = listSuggestions.toArray()[selectedItem].toString();
			Comic comic = RealmGuardian.getComicByName(realm, selected);
			if (comic != null) {
				RealmGuardian.addComicToCollection(realm, selectedCollection, comic);
			}
		}

		cancelAddCollectionClick(null);

		// Clear list of suggestions
		listSuggestions = null;

		// Then update the list of comics displayed in the activity
		updateAdapter();
	}

	// endregion
}
