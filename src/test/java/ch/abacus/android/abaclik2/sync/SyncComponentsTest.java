/*
 * Checks with Robolectric that the manifest declares the sync adapter, authenticator, content
 * provider, both file services and the broadcast receiver, and that the sync and authenticator
 * res/xml descriptors carry the expected account type and authority. A second test binds the
 * authenticator service and calls it through its Binder interface, as the system account manager
 * would, collecting each callback bundle in order. A third test stores an item through the
 * Koin-provided DBHelper and hands a cached file to ItemManager.attachAsync. It then runs the
 * started ItemFileService by hand and polls until the attachment appears.
 */
package ch.abacus.android.abaclik2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import ch.abacus.android.abaclik2.application.AbaClikBroadcastReceiver;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.db.DBHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The sync engine's components as the system finds them: the manifest entries with their res/xml
 * descriptors, the authenticator service, and the file service that imports a file into an item.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncComponentsTest {

    /**
     * Namespace URI of android: attributes; getAttributeValue looks attributes up by namespace and
     * local name, so the prefix alone would not match.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Account type that both the sync adapter descriptor and the authenticator descriptor must
     * declare.
     */
    private static final String ACCOUNT_TYPE = "ch.abacus.android.abaclik3.account";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The named attributes of the descriptor's root tag. */
    private static List<String> descriptor(PackageManager pm, ServiceInfo service, String name, String... attributes) throws Exception {
        // The parser starts before the document, so the empty loop below advances to the first
        // start tag, which is the descriptor's root element.
        XmlResourceParser parser = service.loadXmlMetaData(pm, name);
        while (parser.next() != XmlPullParser.START_TAG) ;
        List<String> values = new ArrayList<>();
        // Values come back in the order the attributes were requested, and a missing attribute
        // leaves null in its slot, so the list comparison in the test then fails.
        for (String attribute : attributes) values.add(parser.getAttributeValue(ANDROID, attribute));
        return values;
    }

    @Test
    public void manifestEntriesAndDescriptorsResolve() throws Exception {
        PackageManager pm = app.getPackageManager();
        // setPackage limits resolution to this app's own components, and GET_META_DATA loads the
        // meta-data that loadXmlMetaData reads the descriptor from.
        ResolveInfo sync = pm.resolveService(new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(AbacusSyncService.class.getName(), sync.serviceInfo.name);
        assertEquals(List.of(ACCOUNT_TYPE, "ch.abacus.android.abaclik3.provider"),
                descriptor(pm, sync.serviceInfo, "android.content.SyncAdapter", "accountType", "contentAuthority"));
        ResolveInfo auth = pm.resolveService(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(AbacusAuthenticationService.class.getName(), auth.serviceInfo.name);
        assertEquals(List.of(ACCOUNT_TYPE), descriptor(pm, auth.serviceInfo, "android.accounts.AccountAuthenticator", "accountType"));
        assertEquals(AbacusContentProvider.class.getName(), pm.resolveContentProvider("ch.abacus.android.abaclik3.provider", 0).name);
        // getServiceInfo throws NameNotFoundException for an undeclared component, so these two
        // calls fail the test without an assertion.
        pm.getServiceInfo(new ComponentName(app, FileService.class), 0);
        pm.getServiceInfo(new ComponentName(app, ItemFileService.class), 0);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "ch.abacus.android.abaclik3.CANCEL_NEW_MESSAGES"}) {
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            // The action is the assertion message, so a failure names the action whose receiver
            // was wrong; only the first matching receiver is checked.
            assertEquals(action, AbaClikBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        // The service hands the system its sync adapter.
        assertNotNull(Robolectric.buildService(AbacusSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
    }

    @Test
    public void authenticatorServiceAnswersTheSystemAccountManager() throws Exception {
        // The system's account manager is the caller: it holds this permission.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Account account = new Account("Work", ACCOUNT_TYPE);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // The token is stored under ACCOUNT_TYPE as its token type, which is the type getAuthToken
        // asks for below.
        AccountManager.get(app).setAuthToken(account, ACCOUNT_TYPE, "token-1");
        // The binder from onBind is wrapped in the same interface the account manager calls, so
        // the service is tested exactly as the system reaches it.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AbacusAuthenticationService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        List<Bundle> results = new ArrayList<>();
        // Results arrive in call order: index 0 comes from getAuthToken and index 1 from
        // addAccount, while any onError fails the test at once.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { results.add(value); }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { throw new AssertionError(errorMessage); }
        };

        authenticator.getAuthToken(response, account, ACCOUNT_TYPE, new Bundle());
        authenticator.addAccount(response, ACCOUNT_TYPE, null, null, new Bundle());

        assertEquals("token-1", results.get(0).getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("Work", results.get(0).getString(AccountManager.KEY_ACCOUNT_NAME));
        // addAccount does not create an account; its result carries an intent that starts the
        // add-account activity.
        Intent addAccount = results.get(1).getParcelable(AccountManager.KEY_INTENT);
        assertEquals("ch.abacus.android.abaclik2.activity.account.AddAccountActivity", addAccount.getComponent().getClassName());
    }

    @Test
    public void sharedFileIsImportedIntoTheItem() throws Exception {
        ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
        Item item = new Item();
        item.setAccountId(KoinJavaComponent.get(ch.abacus.android.abaclik2.manager.AbaCliKAccountManager.class).getCurrentAccountId());
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setStatusEnum(Item.Status.CREATED);
        item.setDate(new Date());
        item.setDeleted(false);
        item.setRemoteId("L-1");
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateItem(item);
        // The file sits in the app's cache directory and is addressed by a file Uri, as a shared
        // file would be.
        File shared = new File(app.getCacheDir(), "receipt.txt");
        Files.write(shared.toPath(), "receipt".getBytes(StandardCharsets.UTF_8));

        // attachAsync starts a service, which Robolectric records instead of running, so the test
        // takes that intent and runs ItemFileService itself.
        itemManager.attachAsync(app, new Intent(Intent.ACTION_SEND), Uri.fromFile(shared), item);
        Intent started = shadowOf(app).getNextStartedService();
        // Creates the service with the recorded intent and calls onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(ItemFileService.class, started).create().startCommand(0, 1);

        List<Attachment> attachments = new ArrayList<>();
        // The import completes asynchronously, so the loop idles the main looper and waits up to
        // 300 × 50 ms = 15 seconds, stopping as soon as an attachment shows up.
        for (int i = 0; i < 300 && attachments.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            attachments = itemManager.getAttachments(item, null, null, false);
        }
        assertEquals(1, attachments.size());
        // A plain text file is expected to become a GENERIC attachment whose stored bytes equal
        // the shared file's content.
        assertEquals(Attachment.Type.GENERIC, attachments.get(0).getTypeEnum());
        assertEquals("receipt", new String(Files.readAllBytes(itemManager.getAttachmentFile(attachments.get(0)).toPath()), StandardCharsets.UTF_8));
    }
}
