/*
 * Saves a bitmap as a JPEG file under an ACR/Snapshots folder on external storage and keeps a list
 * of Snapshot records as one Gson JSON string in private SharedPreferences. SNAPSHOT_FOLDER_NAME
 * serves as both the preferences name and the key. getSnapshots reloads that string into the
 * listSnapshots field on every call. publishSnapshot, removeSnapshot and
 * getSnapshotIndexByDrawable call it first, then change or search the field, and saveSnapshots
 * writes the field back. The bean is a singleton, and the two @Background methods run off the
 * calling thread.
 */
package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.models.Snapshot;
import com.jalnotor.acr.android.tools.RandomExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class SnapshotHelper {
    @RootContext
    Context rootContext;

    /**
     * In-memory copy that each getSnapshots call replaces; saveSnapshots serializes whatever this
     * field holds when it runs, so callers load it before changing it.
     */
    private List<Snapshot> listSnapshots = new ArrayList<>();
    private Gson gson = new Gson();

    private static final int IMAGE_QUALITY = 80;
    private static final String FOLDER_NAME = "ACR";
    private static final String SNAPSHOT_FOLDER_NAME = "Snapshots";

    /**
     * Writes the image, adds its record and queues a save, then calls onSnapshotCreated; any
     * exception, including one from a null comic or bitmap, goes to onSnapshotFailure instead. A
     * null listener is allowed and simply gets no callbacks.
     */
    @Background
    public void publishSnapshot(ISnapshotListener listener, Comic comic, Bitmap bitmap, String text) {
        FileOutputStream outputStream = null;

        try {
            String fileName = comic.name;
            File snapshotFolder = getSnapshotFolder();

            // The random number keeps repeated snapshots of one comic apart: comic name "Batman"
            // with a draw of 4821 gives Batman4821.jpg.
            File file = new File(snapshotFolder, fileName + RandomExtension.nextInt(0, 1000000) + ".jpg");
            outputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, outputStream);

            Snapshot snapshot = new Snapshot(fileName, text, file.getAbsolutePath());
            // The record is added to a freshly loaded list, so it joins the snapshots already
            // stored rather than a stale copy, and saveSnapshots then persists that same list.
            this.getSnapshots().add(snapshot);
            this.saveSnapshots();

            if (listener != null)
                listener.onSnapshotCreated(snapshot);

            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onSnapshotFailure(e);
        } finally {
            // Closed on the error path too; closing twice does no harm.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Background
    protected void saveSnapshots() {
        String json = gson.toJson(listSnapshots);
        SharedPreferences prefs = rootContext.getSharedPreferences(
                SNAPSHOT_FOLDER_NAME, Context.MODE_PRIVATE);

        prefs.edit().putString(SNAPSHOT_FOLDER_NAME, json).commit();
    }

    /**
     * A missing key gives a new empty list, and JSON that Gson cannot parse is logged and also
     * gives an empty list. The TypeToken subclass carries List<Snapshot> past erasure so Gson
     * builds Snapshot objects, not maps.
     */
    public List<Snapshot> getSnapshots() {
        SharedPreferences prefs = rootContext.getSharedPreferences(
                SNAPSHOT_FOLDER_NAME, Context.MODE_PRIVATE);
        String jsonList = prefs.getString(SNAPSHOT_FOLDER_NAME, null);

        if (jsonList == null)
            listSnapshots = new ArrayList<>();
        else {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Snapshot>>(){}.getType();
                listSnapshots = gson.fromJson(jsonList, type);
            } catch (Exception e) {
                e.printStackTrace();
                listSnapshots = new ArrayList<>();
            }
        }

        return listSnapshots;
    }

    /**
     * Builds <external storage>/ACR/Snapshots; mkdirs creates any missing parents and its result
     * is not checked, so an existing folder is fine. Returns null only if building the path
     * throws.
     */
    private File getSnapshotFolder() {
        try {
            File folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + FOLDER_NAME + File.separator + SNAPSHOT_FOLDER_NAME);
            folder.mkdirs();
            return folder;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Removes only the first record whose imagePath matches, then saves; with no match nothing is
     * saved. The break is needed because removing from the list during the for-each would make the
     * next iteration throw ConcurrentModificationException.
     */
    public void removeSnapshot(Snapshot selectedSnapshot) {
        this.getSnapshots();

        for (Snapshot snapshot : listSnapshots) {
            if (snapshot.imagePath.equals(selectedSnapshot.imagePath)) {
                listSnapshots.remove(snapshot);
                saveSnapshots();
                break;
            }
        }
    }

    /**
     * Position of the first record with this image path in the freshly loaded list, or -1: with
     * paths a, b, c, looking up b returns 1.
     */
    public int getSnapshotIndexByDrawable(String imagePath) {
        int index = 0;

        this.getSnapshots();

        for (Snapshot snapshot : listSnapshots) {
            if (snapshot.imagePath.equals(imagePath))
                return index;
            index++;
        }

        return -1;
    }

}
