package com.jalnotor.acr.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PaidBilling;
import com.jalnotor.acr.android.api.cerberus.CerberusHelper_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.api.gauntlet.box.BoxApi_;
import com.jalnotor.acr.android.api.gauntlet.comicstreamer.ComicStreamerApi_;
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxApi_;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi_;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.NativeCodeSetup;
import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SyncActivity;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.tools.PrefsManager;

import io.realm.Realm;
import io.realm.RealmReset;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test base: a fresh app state (the app's singletons outlive one test in Robolectric's class
 * loader), comic files on the storage Robolectric gives the app, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AcrTest {

    private static final List<AcrApplication> APPLICATIONS = new ArrayList<>();

    protected AcrApplication app;

    @Before
    public void resetApp() throws Exception {
        app = (AcrApplication) RuntimeEnvironment.getApplication();
        // A finalized application shuts Fresco down, which one process never sees: every test's
        // application is kept.
        APPLICATIONS.add(app);
        initImagePipelineForTheJvm(app);
        for (Class<?> singleton : new Class<?>[]{DataContainer_.class, OttoBus_.class, CerberusHelper_.class,
                GauntletHelper_.class, ComicStreamerApi_.class, DropboxApi_.class, BoxApi_.class, OnedriveApi_.class}) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The browser's folder trail is static.
        Field breadcrumbs = SyncActivity.class.getDeclaredField("listBreadcrumbs");
        breadcrumbs.setAccessible(true);
        ((List<?>) breadcrumbs.get(null)).clear();
        PrefsManager.mIsInit = false;
        PrefsManager.init(app);
        RealmReset.reset();
        PaidBilling.setPaid(false);
        PickedDocuments.type = "application/x-cbz";
    }

    /**
     * The host's part: a device gives Fresco its native memory and JPEG transcoder libraries,
     * the JVM has none, so the pipeline is set on Fresco's Java memory and transcoder, and
     * postprocessors copy bitmaps without the native code.
     */
    static void initImagePipelineForTheJvm(Context context) {
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        NativeCodeSetup.setUseNativeCode(false);
    }

    /** The app as a user starts it once the intro is done. */
    protected MainActivity_ startMain() {
        DataContainer_.getInstance_(app).getCurrentUser().isInit = true;
        DataContainer_.getInstance_(app).saveUser();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        return main;
    }

    /** Picks the drawer entry of that label, as a tap does. */
    protected static void openDrawerEntry(MainActivity_ main, int label) {
        ListView drawer = main.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (main.getString(label).equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle();
    }

    /** The reading progress that the library's tile of that comic shows, as its bar's width. */
    protected static float tileProgress(MainActivity_ main, String name) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View bar = list.findViewHolderForAdapterPosition(texts(list, R.id.comicName).indexOf(name)).itemView.findViewById(R.id.progressBar);
        return ((PercentRelativeLayout.LayoutParams) bar.getLayoutParams()).getPercentLayoutInfo().widthPercent;
    }

    /** The text of that view in each row of a list, laid out in full. */
    protected static List<String> texts(RecyclerView list, int textId) {
        list.measure(0, 0);
        List<String> texts = new ArrayList<>();
        try {
            list.layout(0, 0, 720, 6000);
        } catch (IndexOutOfBoundsException changing) {
            // A background scan changed the list before the adapter heard of it: no rows yet.
            return texts;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row is missing while the list is changing under a background scan.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                texts.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** A library whose comic the reader opened; its tile extracted its cover. */
    protected void readAComic(String name) throws Exception {
        makeCbz(storage("Comics"), name + ".cbz", 2);
        MainActivity_ main = startMain();
        main.scanForComics(null);
        Realm realm = Realm.getInstance(null);
        waitFor(() -> RealmGuardian.getComicByName(realm, name) != null
                && RealmGuardian.getComicByName(realm, name).getCoverPath() != null);
        main.onComicClick(RealmGuardian.getComicByName(realm, name));
        Robolectric.buildActivity(ComicActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The files a cloud browser lists. */
    protected static RecyclerView files(SyncActivity_ sync) {
        return sync.findViewById(R.id.recyclerView);
    }

    /** Taps (or long-presses) the browser's row of that name. */
    protected static void tap(SyncActivity_ sync, String name, boolean longPress) throws InterruptedException {
        List<String> names = texts(files(sync), R.id.fileName);
        android.view.View row = files(sync).findViewHolderForAdapterPosition(names.indexOf(name)).itemView;
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
    }

    protected static File storage(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir;
    }

    /** A .cbz of numbered pages, each a small image of its own colour. */
    protected static File makeCbz(File dir, String name, int pages) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 1; i <= pages; i++) {
                zip.putNextEntry(new ZipEntry(String.format("page%03d.png", i)));
                zip.write(png(new Color(20 * i % 256, 80, 160)));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * A .cbr: a RAR 4 archive whose pages are stored uncompressed, written block by block
     * (marker, archive header, one file header with its CRCs a page).
     */
    protected static File makeCbr(File dir, String name, int pages) throws Exception {
        return makeCbr(dir, name, pages, "", 0);
    }

    /** The same, with its pages in that folder of the archive and each page's CRC off by crcError. */
    protected static File makeCbr(File dir, String name, int pages, String folder, int crcError) throws Exception {
        dir.mkdirs();
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        rar.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        writeBlock(rar, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0).array());
        for (int i = 1; i <= pages; i++) {
            byte[] data = png(new Color(20 * i % 256, 160, 80));
            byte[] fileName = String.format("%spage%03d.png", folder, i).getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            writeBlock(rar, ByteBuffer.allocate(30 + fileName.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + fileName.length))
                    .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue() + crcError)
                    .putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) fileName.length)
                    .putInt(0x20).put(fileName).array());
            rar.write(data);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            rar.writeTo(out);
        }
        return file;
    }

    /** A RAR block: the low 16 bits of the CRC32 of the header that follows them. */
    private static void writeBlock(ByteArrayOutputStream rar, byte[] header) {
        CRC32 crc = new CRC32();
        crc.update(header);
        rar.write((int) crc.getValue() & 0xff);
        rar.write((int) (crc.getValue() >> 8) & 0xff);
        rar.write(header, 0, header.length);
    }

    protected static byte[] png(Color color) throws Exception {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 60, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The document picker's answer: files of the app's own folder, by name, all of one type. */
    public static class PickedDocuments extends ContentProvider {
        static String type;

        @Override public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            return new File(getContext().getFilesDir(), uri.getLastPathSegment());
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return type;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
