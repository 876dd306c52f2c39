/*
 * Runs DeepBoxActivity under Robolectric against a MockWebServer whose dispatcher fakes the box
 * server's REST API: a box listing, one folder and one PNG file, a sharing role, and one reply for
 * every other POST. setUp points a DeepboxAccount at the server, stores it and attaches it to the
 * current app account. Screens opened through DeepBoxActivity.getIntent therefore talk to this
 * server. Tests click through rows, popups, dialogs and a gallery content provider. await and take
 * pump the main looper until the screen reaches a state or the server records a request, and the
 * tests then check paths, bodies and shown fragments.
 */
package ch.abacus.android.abaclik3.deepbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxCommentDialog;
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxCreateOrRenameDialog;
import ch.abacus.android.abaclik3.deepbox.views.DeepBoxNewItemDialog;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The DeepBox browser against a DeepBox server on this machine, opened with the intent of the dashboard tile.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepBoxActivityTest {

    /**
     * Dispatches requests on its own thread; started on a free port in setUp.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Points at this server; tests read its id and change its user name.
     */
    private DeepboxAccount deepboxAccount;
    /**
     * Box listing served at /deepBoxes/db1/boxes, empty by default. It is volatile because the
     * dispatcher reads it on the server's thread after a test writes it on its own.
     */
    private volatile String boxes = "{\"boxes\":[],\"size\":0}";

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Encoded path only, so query strings do not affect the matching below.
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/deepBoxes/db1/boxes")) return json(boxes);
                // && binds tighter than ||, so the box root is listed for any method but folder n1
                // only for GET; an upload POST to files/n1 falls through to the generic POST
                // reply. Both listings return the same two nodes, folder Receipts (n1) first and
                // file photo.png (n2) second, which is the row order the tests click by index.
                if (path.endsWith("/boxes/box1/files") || path.endsWith("/files/n1") && request.getMethod().equals("GET")) return json("{\"size\":2,\"nodes\":["
                        + "{\"nodeId\":\"n1\",\"name\":\"Receipts\",\"type\":\"folder\",\"policy\":{\"canListChildren\":true,\"canShare\":true}},"
                        + "{\"nodeId\":\"n2\",\"name\":\"photo.png\",\"type\":\"file\",\"mimeType\":\"image/png\",\"size\":5,\"policy\":{\"canDownload\":true}}]}");
                if (path.contains("document_types")) return json("[]");
                // Downloading n2 returns the bytes from png().
                if (path.endsWith("/nodes/n2/download")) return new MockResponse().setBody(new okio.Buffer().write(png()));
                // Sharing info for n1: no current shares and a single role, r7, shown as Viewer.
                if (path.endsWith("/nodes/n1/shares") && request.getMethod().equals("GET"))
                    return json("{\"shares\":[],\"availableRoles\":[{\"roleId\":\"r7\",\"displayName\":\"Viewer\"}]}");
                // Any other POST, such as an upload, a share or a queue call, is answered with one
                // new file node.
                if (request.getMethod().equals("POST")) return json("[{\"nodeId\":\"new\",\"type\":\"file\"}]");
                // Anything not matched above gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // server.url("") ends with a slash, and removing it leaves the bare root as the base URL;
        // db1 and box1 are the ids the dispatcher answers for.
        deepboxAccount = new DeepboxAccount(null, "Ann", "ann@example.org", "AN", "r1", "a1",
                server.url("").toString().replaceAll("/$", ""), "My DeepBox", "db1", "Box", "box1");
        // Koin supplies the app's own DBHelper and account manager, so the account is written
        // where the screens read it.
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        dbHelper.insertOrUpdateDeepboxAccount(deepboxAccount);
        AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        // The current account gets the box account attached, is stored again and is set as
        // current.
        AbaCliKAccount account = accountManager.getCurrentAccount();
        account.setDeepboxAccount(deepboxAccount);
        dbHelper.insertOrUpdateAccount(account);
        accountManager.setCurrentAccount(account);
    }

    @After
    public void tearDown() throws Exception {
        // the screens' last calls are answered and their results run within this test, not at the next one's start
        for (int i = 0; i < 10; i++) {
            // Ten rounds 50 ms apart, about half a second, before the server goes away.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();
    }

    /**
     * Every JSON reply carries an application/json Content-Type.
     */
    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round; the
     * final assertTrue turns a timeout into a test failure.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * PNG bytes of a blank 8 by 8 bitmap, used as the download body and as the gallery file. The
     * shared-file test compares against a second call, so the same bitmap must compress to the
     * same bytes.
     */
    static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Opens the box and waits until both nodes are in the adapter and laid out as two rows, so
     * callers can click children 0 and 1.
     */
    private DeepBoxActivity openBox() throws InterruptedException {
        Intent intent = DeepBoxActivity.getIntent(RuntimeEnvironment.getApplication(), deepboxAccount);
        DeepBoxActivity activity = Robolectric.buildActivity(DeepBoxActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        return activity;
    }

    /**
     * Each round idles the main looper, then waits up to 50 ms for the next recorded request, for
     * at most 100 rounds. Requests with other methods are taken and dropped, so the first matching
     * one is returned.
     */
    private static RecordedRequest take(MockWebServer server, String method) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (request != null && request.getMethod().equals(method)) return request;
        }
        throw new AssertionError("no " + method + " request");
    }

    @Test
    public void opensAnImagePreview() throws Exception {
        DeepBoxActivity activity = openBox();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Row 1 is photo.png.
        list.getChildAt(1).performClick();
        // Passes once the preview dialog exists, has a view and its image holds the downloaded
        // PNG; each null check covers a stage the dialog has not reached yet.
        await(() -> {
            androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("AbaLookupDialog");
            android.widget.ImageView image = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.imageView);
            return image != null && image.getDrawable() != null;
        });
    }

    @Test
    public void listsABoxOfTheDeepBoxThatItsOwnPolicyAllows() throws Exception {
        // Two boxes in the same list: box0 denies listing its root and box1 allows it. openBox's
        // wait for the two file rows is the whole check.
        boxes = "{\"size\":2,\"boxes\":[{\"deepBoxNodeId\":\"db1\",\"boxNodeId\":\"box0\",\"boxPolicy\":{\"canListFilesRoot\":false}},"
                + "{\"deepBoxNodeId\":\"db1\",\"boxNodeId\":\"box1\",\"boxPolicy\":{\"canListFilesRoot\":true}}]}";
        openBox();
    }

    @Test
    public void boxSelectionShowsAUserNameWithAPercentSign() throws Exception {
        // Only the in-memory account object that openBox passes to getIntent is changed; the
        // stored copy keeps its old name.
        deepboxAccount.setUsername("Ann 100%");
        DeepBoxActivity activity = openBox();
        activity.findViewById(R.id.boxTitleContainer).performClick();
        // One idle lets the dialog's fragment transaction run before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ch.abacus.android.abaclik3.deepbox.views.DeepBoxSelectionDialog).findFirst().get();
        assertTrue(((TextView) dialog.getView().findViewById(R.id.txtTitle)).getText().toString().contains("Ann 100%"));
    }

    @Test
    public void sharesAFolderWithARole() throws Exception {
        DeepBoxActivity activity = openBox();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Long-clicking row 0, the Receipts folder, opens an action popup; Robolectric keeps the
        // latest PopupWindow on the application shadow.
        list.getChildAt(0).performLongClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.actionShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DeepBoxShareFolderDialog");
        // The role field shows Viewer only after the shares GET for n1 has been answered; until
        // then await keeps pumping.
        await(() -> ((com.google.android.material.textfield.TextInputLayout) dialog.getView().findViewById(R.id.menu)).getEditText().getText().toString().equals("Viewer"));
        ((TextView) dialog.getView().findViewById(R.id.emailAddressEditText)).setText("bob@example.org");
        dialog.getView().findViewById(R.id.fabShareFolder).performClick();

        // GET requests made meanwhile are skipped by take.
        RecordedRequest share = take(server, "POST");
        assertEquals("/api/v1/nodes/n1/shares", share.getPath());
        // The body pairs the role id r7, not its display name, with the entered address.
        assertEquals("{\"roleId\":\"r7\",\"emails\":[\"bob@example.org\"]}", share.getBody().readUtf8());
    }

    /** A picture another app offers, as a gallery or a share sheet hands it over. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Each open writes png() to a new temp file and returns a read-only descriptor for it.
         */
        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                java.io.File file = java.io.File.createTempFile("gallery", ".png");
                java.nio.file.Files.write(file.toPath(), png());
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so an IOException is rethrown as
                // one with the same message.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports image/png, matching the bytes served.
         */
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        /**
         * Nothing is ever inserted, deleted or updated.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    static android.net.Uri sharedFile() {
        // Registers Gallery under the authority test.gallery so the returned URI resolves to it;
        // each test that needs the file registers it again.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        return android.net.Uri.parse("content://test.gallery/note.png");
    }

    /** Picks a file from the gallery as the FAB's gallery entry does and returns the upload dialog. */
    private androidx.fragment.app.Fragment pickFromGallery(DeepBoxActivity activity) throws Exception {
        // Starts the picker; Robolectric records the started intent instead of launching anything.
        activity.onFabSelectGalleryPressed();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Hands the picked URI back as a successful activity result, as the picker would.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(sharedFile()));
        // The dialog is added asynchronously, so the test waits for the fragment first and then
        // for its view.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(DeepBoxNewItemDialog.TAG) != null);
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DeepBoxNewItemDialog.TAG);
        await(() -> dialog.getView() != null);
        return dialog;
    }

    @Test
    public void uploadsAFileFromTheGallery() throws Exception {
        DeepBoxActivity box = openBox();
        ((RecyclerView) box.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        DeepBoxActivity activity = Robolectric.buildActivity(DeepBoxActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        pickFromGallery(activity).getView().findViewById(R.id.uploadButton).performClick();
        RecordedRequest upload = take(server, "POST");
        // The upload goes to the folder's files endpoint, and the dispatcher answers this POST
        // with its generic reply.
        assertEquals("/api/v1/deepBoxes/db1/boxes/box1/files/n1", upload.getPath());
        // The multipart part carries the name from the provider's DISPLAY_NAME.
        assertTrue(upload.getBody().readUtf8().contains("filename=\"note.png\""));
    }

    @Test
    public void newFileSheetIsCancelledFromItsToolbar() throws Exception {
        DeepBoxActivity activity = openBox();
        androidx.appcompat.widget.Toolbar toolbar = pickFromGallery(activity).getView().findViewById(R.id.toolbar);
        View navigation = null;
        // The navigation button is found as an ImageButton child of the toolbar; if there are
        // several, the last one is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) navigation = toolbar.getChildAt(i);
        }
        assertTrue(navigation != null && navigation.isShown());
        navigation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet must be gone after one idle.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DeepBoxNewItemDialog") == null);
    }

    @Test
    public void keepsAFileOfflineAndUploadsItFromTheOfflineList() throws Exception {
        DeepBoxActivity activity = openBox();
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored once the file is stored.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        org.robolectric.shadows.ShadowConnectivityManager connectivity = shadowOf(manager);
        // With no active network, the test expects the upload to be kept as an offline file for
        // this account rather than sent.
        connectivity.setActiveNetworkInfo(null);
        pickFromGallery(activity).getView().findViewById(R.id.uploadButton).performClick();
        await(() -> ch.abacus.android.abaclik3.deepbox.utils.DeepBoxOfflineFilesHandler.INSTANCE
                .getDeepBoxOfflineFilesToAccount(activity, deepboxAccount.getId()).size() == 1);
        // Back online before the offline list is opened and its upload pressed.
        connectivity.setActiveNetworkInfo(online);

        activity.findViewById(R.id.optionsButton).performClick();
        // The options menu is read from the private field boxPopupMenu by reflection, and its
        // offline-files item is triggered directly; renaming that field breaks this test.
        java.lang.reflect.Field shown = DeepBoxActivity.class.getDeclaredField("boxPopupMenu");
        shown.setAccessible(true);
        ((androidx.appcompat.widget.PopupMenu) shown.get(activity)).getMenu().performIdentifierAction(R.id.action_offline_files, 0);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the list has switched to the offline-files adapter and shows the single
        // stored file.
        await(() -> list.getAdapter() instanceof DeepBoxAdapterOfflineFiles && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.buttonUpload).performClick();

        // The offline file is sent to the box's queue endpoint.
        assertEquals("/api/v1/deepBoxes/db1/boxes/box1/queue", take(server, "POST").getPath());
        // After the upload the entry leaves the offline list.
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void fileSharedWithTheAppIsHandedToDeepBox() throws Exception {
        // A share aimed only at this app's package, with the content URI in ClipData rather than
        // in the intent's data.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        share.setClipData(android.content.ClipData.newRawUri("note", sharedFile()));
        // The app's manifest decides which activity accepts the share; the test resolves it and
        // then makes the intent explicit.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        share.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        // Built by the resolved class name, since the receiving activity is only known at run
        // time.
        androidx.appcompat.app.AppCompatActivity inbox = (androidx.appcompat.app.AppCompatActivity) Robolectric
                .buildActivity(Class.forName(target.activityInfo.name).asSubclass(android.app.Activity.class), share).setup().get();
        // The receiving screen first shows an account choice before passing the file on.
        await(() -> inbox.getSupportFragmentManager().findFragmentByTag("AccountSelection") != null);
        androidx.fragment.app.Fragment choice = inbox.getSupportFragmentManager().findFragmentByTag("AccountSelection");
        await(() -> choice.getView() != null);
        choice.getView().findViewById(R.id.uploadToDeepBox).performClick();

        Intent toDeepBox = shadowOf(inbox).getNextStartedActivity();
        assertEquals(DeepBoxActivity.class.getName(), toDeepBox.getComponent().getClassName());
        // The intent carries a local file path in the uri extra, and that file must hold the same
        // bytes the provider served.
        assertTrue(java.util.Arrays.equals(png(), java.nio.file.Files.readAllBytes(new java.io.File(toDeepBox.getStringExtra("uri")).toPath())));
        // The box opened with that intent must end up showing a DeepBoxNodePathDialog.
        DeepBoxActivity activity = Robolectric.buildActivity(DeepBoxActivity.class, toDeepBox).setup().get();
        await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ch.abacus.android.abaclik3.deepbox.views.DeepBoxNodePathDialog));
    }

    @Test
    public void listsTheBoxAndOpensAFolder() throws Exception {
        DeepBoxActivity activity = openBox();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View folder = list.getChildAt(0);
        // Row 0 shows the folder's name.
        assertTrue(((TextView) folder.findViewById(R.id.nameTextView)).getText().toString().contains("Receipts"));
        folder.performClick();
        // A folder click starts another DeepBoxActivity for that node instead of listing it in
        // place; the node id travels as the nodeId extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("n1", opened.getStringExtra("nodeId"));
    }

    /** A rotation while the comment sheet of a folder's info is open rebuilds the box; the comment sheet it had is closed. */
    @Test
    public void anOpenCommentSheetIsClosedWhenTheBoxIsRebuilt() throws Exception {
        Intent intent = DeepBoxActivity.getIntent(RuntimeEnvironment.getApplication(), deepboxAccount);
        // The controller is kept because recreate needs it; after recreate, controller.get()
        // returns the new activity, which is why every lookup goes through it.
        ActivityController<DeepBoxActivity> controller = Robolectric.buildActivity(DeepBoxActivity.class, intent).setup();
        // This list belongs to the first instance and is used only before recreate.
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The info button of row 0, the Receipts folder, opens its info in an AbaLookupDialog.
        list.getChildAt(0).findViewById(R.id.buttonInfo).performClick();
        await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("AbaLookupDialog") != null
                && controller.get().getSupportFragmentManager().findFragmentByTag("AbaLookupDialog").getView() != null);
        // Adding a comment from that info opens the comment sheet.
        controller.get().getSupportFragmentManager().findFragmentByTag("AbaLookupDialog").getView().findViewById(R.id.commentsAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeepBoxCommentDialog));

        // recreate runs the full destroy and create cycle, as a configuration change does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Checked on the new instance's fragment manager.
        assertFalse(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeepBoxCommentDialog));
    }

    /** A rotation while the new folder dialog is open rebuilds the box; the dialog it had is closed. */
    @Test
    public void anOpenNewFolderDialogIsClosedWhenTheBoxIsRebuilt() throws Exception {
        Intent intent = DeepBoxActivity.getIntent(RuntimeEnvironment.getApplication(), deepboxAccount);
        ActivityController<DeepBoxActivity> controller = Robolectric.buildActivity(DeepBoxActivity.class, intent).setup();
        // Called directly, without going through the FAB menu.
        controller.get().onFabNewFolderPressed();
        // Idle so the dialog's fragment transaction commits before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(DeepBoxCreateOrRenameDialog.TAG) != null);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(DeepBoxCreateOrRenameDialog.TAG) == null);
    }
}
