/*
 * Reads a contact's lookup key and display name from the Android contacts provider, and adds or
 * removes custom instant-messaging data rows that carry this app's IM label and scheme. The
 * constructor fixes the package name, IM scheme and label used by the rows it writes or deletes.
 * The three write methods take their own ContentResolver argument and use it instead of the stored
 * one. Each write is a one-operation batch, and a failure of that batch is logged, not thrown.
 */
package ch.abacus.android.abaclik2.manager.base.contact;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.ArrayList;

public class BasicContactManager {

  private static final String TAG = BasicContactManager.class.getName();

  private final ContentResolver contentResolver;
  private final String imScheme;
  private final String imLabel;
  private final String applicationPackage;

  public BasicContactManager(@NonNull final Application application, @NonNull final String imScheme, @NonNull final String imLabel) {
    this(application.getPackageName(), application.getContentResolver(), imScheme, imLabel);
  }

  public BasicContactManager(@NonNull final String applicationPackage, @NonNull final ContentResolver contentResolver, @NonNull final String imScheme, @NonNull final String imLabel) {
    this.applicationPackage = applicationPackage;
    this.contentResolver = contentResolver;
    this.imScheme = imScheme;
    this.imLabel = imLabel;
  }

  /**
   * Queries only the lookup-key and display-name columns and builds a Contact from the first row;
   * the loop returns on its first pass, so later rows are ignored. Returns null when the query
   * yields no cursor or no rows. The authority is always set to the general contacts content URI
   * rather than taken from contactUri.
   */
  @Nullable
  public Contact loadContactFromUri(@NonNull final Uri contactUri) {

    final String[] columnNames = {
      ContactsContract.Contacts.LOOKUP_KEY,
      ContactsContract.Contacts.DISPLAY_NAME
    };

    final Cursor c = contentResolver.query(contactUri, columnNames, null, null, null);

    if (c != null) {
      try {
        if (c.getCount() > 0) {
          // getColumnIndexOrThrow throws if the provider did not return one of the requested
          // columns.
          final int idColumnIndex = c.getColumnIndexOrThrow(columnNames[0]);
          final int nameColumnIndex = c.getColumnIndexOrThrow(columnNames[1]);

          while (c.moveToNext()) {
            final Contact result = new Contact();
            result.authority = ContactsContract.Contacts.CONTENT_URI.toString();
            result.id = c.getString(idColumnIndex);
            result.name = c.getString(nameColumnIndex);
            return result;
          }
        }
      } finally {
        // Closing in finally releases the cursor both on the early return and when a column lookup
        // throws.
        c.close();
      }
    }
    return null;
  }

  /**
   * Inserts one IM data row on the given raw contact, using the custom type and custom protocol so
   * the label and scheme from the constructor are stored. rawContactId must be a decimal integer:
   * Integer.parseInt runs before the try block, so a bad id throws NumberFormatException to the
   * caller.
   */
  public void addContactImField(@NonNull final ContentResolver contentResolver, @NonNull final String rawContactId, @NonNull final String imId) {
    final ContentValues values = new ContentValues();
    values.put(ContactsContract.Data.RAW_CONTACT_ID, Integer.parseInt(rawContactId));
    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
    values.put(ContactsContract.CommonDataKinds.Im.TYPE, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM);
    values.put(ContactsContract.CommonDataKinds.Im.LABEL, imLabel);
    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
    values.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, imScheme);
    // The package and icon columns are only written from Lollipop on; on older releases the row is
    // inserted without them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      values.put(ContactsContract.Data.RES_PACKAGE, applicationPackage);
      values.put(ContactsContract.Data.STATUS_ICON, R.drawable.ic_launcher);
    }
    values.put(ContactsContract.CommonDataKinds.Im.DATA, imId);
    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
      .withValues(values).build());
    try {
      contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (final Exception e) {
      AbaLog.Companion.e(TAG, "Contact update failed", e);
    }
  }

  /**
   * Deletes the IM rows on one raw contact whose data equals imId. Unlike
   * removeAllContactImEntries it does not filter by scheme, so any IM row on that contact with the
   * same value is removed.
   */
  public void removeContactImField(@NonNull final ContentResolver contentResolver, @NonNull final String rawContactId, @NonNull final String imId) {
    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
      .withSelection(
        ContactsContract.Data.RAW_CONTACT_ID + " =? AND " +
          ContactsContract.Data.MIMETYPE + "=? AND " +
          ContactsContract.CommonDataKinds.Im.DATA + " = ?",
        new String[]{
          String.valueOf(rawContactId),
          ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
          imId})
      .build());
    try {
      contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (final Exception e) {
      AbaLog.Companion.d(TAG, "Failed to remove IM entry", e);
    }
  }

  /**
   * Deletes every IM row, on any contact, whose custom protocol equals this manager's scheme,
   * which covers all rows addContactImField wrote with the same scheme.
   */
  public void removeAllContactImEntries(@NonNull final ContentResolver contentResolver) {
    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
      .withSelection(ContactsContract.Data.MIMETYPE + " = ? AND "
          + ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL + "= ?",
        new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, imScheme}).build());
    try {
      contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
    } catch (final Exception e) {
      AbaLog.Companion.d(TAG, "Failed to remove IM entries", e);
    }
  }
}
