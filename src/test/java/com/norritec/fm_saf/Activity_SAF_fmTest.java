/*
 * Robolectric tests of Activity_SAF_fm against FolderProvider, an in-process DocumentsProvider
 * registered under AUTHORITY and backed by a cache folder named "tree". setUp rebuilds that
 * folder, registers the provider and builds the tree URI whose root document id is "tree". The
 * open test passes no tree URI, so the activity must ask for a folder, and the test answers with
 * tree. The save test persists the permission first and passes tree, so no folder is asked for,
 * and the folder URI it gets back must accept createDocument. The last test checks that a
 * cancelled folder request finishes with no result intent.
 */
package com.norritec.fm_saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_SAF_fmTest {
    static final String AUTHORITY = "com.norritec.test.documents";
    /**
     * Static because Robolectric creates the provider instance, which reads the folder from here;
     * setUp sets it before the provider is built.
     */
    static File top;
    Uri tree;

    /** A document tree over a folder; document ids are paths below top's parent. */
    public static class FolderProvider extends DocumentsProvider {
        static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

        File file(String id) {
            return new File(top.getParentFile(), id);
        }

        /**
         * Builds one row per file; when the caller asks for no projection, COLUMNS is used. Every
         * row is marked as supporting create, and every file that is not a folder is reported as
         * text/plain.
         */
        Cursor rows(String[] projection, File... files) {
            MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
            for (File f : files) {
                // The id is top's name plus the part of the path below top: for /cache/tree/sub
                // this gives "tree" + "/sub" = "tree/sub".
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, top.getName() + f.getAbsolutePath().substring(top.getAbsolutePath().length()))
                        .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                        .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                        .add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                        .add(Document.COLUMN_SIZE, f.length())
                        .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE);
            }
            return c;
        }

        // Robolectric hands ContentResolver.query to this form; Android hands it on with a Bundle
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
            return query(uri, projection, (Bundle) null, signal);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // No roots are listed, so the tests reach documents only through the tree URI.
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            return rows(projection, file(documentId));
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            // Children come in the order listFiles returns them, so any order in the list on
            // screen is the activity's own.
            return rows(projection, file(parentDocumentId).listFiles());
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            // The "/" keeps "tree/sub" a child of "tree" but not "treex/a". DocumentsProvider uses
            // this check to accept document ids inside a tree URI.
            return documentId.startsWith(parentDocumentId + "/");
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
            try {
                // The file is created empty, and mimeType is ignored. The IOException is rethrown
                // as FileNotFoundException because that is the only checked exception this method
                // may throw.
                new File(file(parentDocumentId), displayName).createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            // For the save test this returns "tree/sub" + "/cut.nmea".
            return parentDocumentId + "/" + displayName;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            // parseMode turns a mode string such as "r" or "rw" into the open flags.
            return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void setUp() throws IOException {
        top = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        new File(top, "sub").mkdirs();
        // The files are created empty, so the size column is 0 for each one.
        new File(top, "a.txt").createNewFile();
        new File(top, "b.db").createNewFile();
        new File(top, "sub/c.nmea").createNewFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // DocumentsProvider.attachInfo rejects a provider that is not exported, does not grant URI
        // permissions, or is not protected by MANAGE_DOCUMENTS, so all of these settings are
        // needed.
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        // The root document id "tree" matches the id that rows() gives to top.
        tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "tree");
    }

    // the extras of Activity_cutter (open) and Activity_save_cutter (save)
    Intent intent(int type, String[] filter, String treeUri) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_SAF_fm.class);
        i.putExtra("APPNAME", "NMEA Cutter");
        i.putExtra("ICON", R.drawable.ic_launcher);
        i.putExtra("TYPE", type);
        i.putExtra("FILTER", filter);
        // The tests pass an empty string when no tree is stored; the open and cancel tests show
        // that the activity then asks for a folder.
        i.putExtra("TREE_URI", treeUri);
        return i;
    }

    static List<String> names(Activity a) {
        ListView lv = a.findViewById(R.id.lv_saf_fm_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    static void click(Activity a, int position) {
        shadowOf((ListView) a.findViewById(R.id.lv_saf_fm_files)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openAsksForAFolderListsItAndReturnsThePickedFile() {
        // TYPE 2 with no tree: the activity starts ACTION_OPEN_DOCUMENT_TREE for a result, and the
        // test returns tree as the picked folder.
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class, intent(2, new String[]{"txt", "nmea"}, "")).setup().get();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(tree));

        // The activity persists the permission for the returned tree.
        assertEquals(tree, a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // b.db is filtered out and the folder is listed first.
        assertEquals("[sub, a.txt]", names(a).toString());
        click(a, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The picked file comes back as a document URI inside the tree, with id "tree/a.txt", and
        // the tree URI is returned as well.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "tree/a.txt").toString(), result.getStringExtra("DOC_URI_FILE"));
        assertEquals(tree.toString(), result.getStringExtra("TREE_URI"));
    }

    @Test
    public void saveReturnsAFolderInWhichCreateDocumentMakesTheFile() throws FileNotFoundException {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // With the permission already persisted and tree passed in, the activity lists the folder
        // at once and starts no picker.
        cr.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class, intent(1, new String[]{"nmea"}, tree.toString())).setup().get();
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Opens sub, whose only file, c.nmea, matches the filter.
        click(a, 0);
        assertEquals("[c.nmea]", names(a).toString());
        a.findViewById(R.id.btn_saf_fm_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_filename)).setText("cut");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The name typed is "cut", and the filter's extension is added to give "cut.nmea".
        assertEquals("cut.nmea", result.getStringExtra("FILENAME"));
        assertEquals(tree.toString(), result.getStringExtra("TREE_URI"));
        // createDocument on the returned folder URI creates tree/sub/cut.nmea, which shows that
        // DOC_URI_FOLDER names the open subfolder inside the tree.
        Uri created = DocumentsContract.createDocument(cr, Uri.parse(result.getStringExtra("DOC_URI_FOLDER")), "*/*", "cut.nmea");
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "tree/sub/cut.nmea"), created);
        assertTrue(new File(top, "sub/cut.nmea").exists());
    }

    @Test
    public void cancelledFolderRequestReturnsNoIntent() {
        Activity_SAF_fm a = Robolectric.buildActivity(Activity_SAF_fm.class, intent(1, new String[]{"txt"}, "")).setup().get();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled folder request finishes the activity with RESULT_CANCELED and no result
        // intent.
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }
}
