/*
 * Opens the app's SQLite database at schema version 70 and keeps its contents current. A fresh
 * database gets all generated tables plus a few preference rows preset to true. An existing
 * database at another version is migrated by script procedures loaded from assets, and upgrade and
 * downgrade share one transactional migration path. Every open refreshes the builtin accounts,
 * activity types and expense categories. updateBuiltins is public and static, so it can run on any
 * open database given a context that supplies localized strings.
 */
package ch.abacus.android.abaclik2.persistence;

import static ch.abacus.android.persistence.SQLiteUtils.toConstExpr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PreferenceDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.migration.Procedure;
import ch.abacus.android.abaclik2.persistence.migration.ProcedureRegistry;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.data.Unit;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AbaClikSQLiteOpenHelperCallback extends SupportSQLiteOpenHelper.Callback {
  private static final String TAG = AbaClikSQLiteOpenHelperCallback.class.getName();

  public static final String SCRIPT_ASSET_DIR = "db_migration";

  private final Context context;

  public AbaClikSQLiteOpenHelperCallback(@NonNull final Context context) {
    // The helper compares this target version with the stored one to choose between onCreate,
    // onUpgrade and onDowngrade; the log text in onCreate repeats the same number.
    super(70);
    this.context = context;
  }

  @Override
  public void onCreate(@NonNull final SupportSQLiteDatabase db) {
    AbaLog.Companion.i("greenDAO", "Creating tables for schema version 70");
    //noinspection deprecation
    DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);

    // One compiled statement is reused. The value parameter is bound once to "true" and only the
    // key is rebound before each execute, so each of the five keys gets its own row.
    final SupportSQLiteStatement insert = db.compileStatement("INSERT INTO PREFERENCE(" + PreferenceDao.Properties.Key.columnName + "," +
      PreferenceDao.Properties.Value.columnName + ") VALUES (?,?);");
    try {
      insert.bindString(2, "true");
      final List<Integer> staticPreferenceKeyList =
        Arrays.asList(R.string.pref_key_setup_wizard_show_on_start,
          R.string.pref_key_help_overlays,
          R.string.pref_key_help_overlays_home,
          R.string.pref_key_help_overlays_item_list,
          R.string.pref_key_help_overlays_item_details);
      for (final int staticPreferenceKey : staticPreferenceKeyList) {
        insert.bindString(1, context.getString(staticPreferenceKey));
        insert.execute();
      }
    } finally {
      // Closing is wrapped so that a checked exception from close surfaces as a RuntimeException.
      try {
        insert.close();
      } catch (final Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void onUpgrade(@NonNull final SupportSQLiteDatabase db, final int oldVersion, final int newVersion) {
    doMigration(db, oldVersion, newVersion);
  }

  /**
   * Downgrades use the same path as upgrades; doMigration throws if the script assets offer no
   * path between the two versions.
   */
  @Override
  public void onDowngrade(@NonNull final SupportSQLiteDatabase db, final int oldVersion, final int newVersion) {
    doMigration(db, oldVersion, newVersion);
  }

  /**
   * Runs on every open, including after onCreate or a migration, so builtin rows are refreshed
   * with the current locale's strings each time.
   */
  @Override
  public void onOpen(final SupportSQLiteDatabase db) {
    updateBuiltins(context, db);
  }

  public static void updateBuiltins(@NonNull final Context context, @NonNull final SupportSQLiteDatabase db) {
    final List<String> builtins = new ArrayList<>();

    // The shared personal account object is renamed from resources before its values are read, so
    // the stored name follows the device language.
    AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.setName(context.getString(R.string.account_personal));

    // For each builtin account, an INSERT OR IGNORE makes sure a row exists, and the following
    // UPDATE, matched on GLOBAL_ID, overwrites its columns with the builtin values. Numbered %n$s
    // specifiers let both statements share one argument array.
    for (final AbaCliKAccount account : AbaCliKAccountManager.BUILTIN_ACCOUNTS) {
      final Object[] accountValues = {
        toConstExpr(account.getGlobalId()),
        toConstExpr(account.getAndroidAccountId()),
        toConstExpr(account.getName()),
        toConstExpr(account.getType()),
        toConstExpr(account.getBusiness()),
        toConstExpr(account.getEMail()),
        toConstExpr(account.getVerificationCode()),
        toConstExpr(account.getUrl()),
        toConstExpr(account.getUsername()),
        toConstExpr(account.getDeleted()),
        toConstExpr(account.getReadonly())};

      builtins.add(String.format("INSERT OR IGNORE INTO ACCOUNT (GLOBAL_ID, ANDROID_ACCOUNT_ID, NAME, TYPE, BUSINESS, E_MAIL, VERIFICATION_CODE, URL, USERNAME, DELETED, READONLY) VALUES (%1$s, %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s)",
        accountValues));

      // the e-mail of this builtin account is not overwritten
      builtins.add(String.format("UPDATE ACCOUNT SET    ANDROID_ACCOUNT_ID = %2$s,   NAME = %3$s,   TYPE = %4$s,   BUSINESS = %5$s,  "
          + ("{BD3D9F7B-A0BA-4344-AE35-D128D95046BF}".equals(account.getGlobalId()) ? "" : " E_MAIL = %6$s,")
          + "   VERIFICATION_CODE = %7$s,   URL = %8$s,   USERNAME = %9$s,   DELETED = %10$s,   READONLY = %11$s WHERE GLOBAL_ID = %1$s",
        accountValues));
    }

    // Each activity-type entry maps a global id to an int array. Indexes 0 and 1 are string
    // resources for the label and unit name, 2 is a unit type id and 3 is the sub type, where -1
    // is stored as NULL.
    for (final Map.Entry<String, int[]> activityType : Resources.BUILTIN_ACTIVITY_TYPES.entrySet()) {
      final String label = context.getResources().getString(activityType.getValue()[0]);
      final String valueUnitDescriptiveName = context.getResources().getString(activityType.getValue()[1]);
      final String valueUnitCode = Unit.Type.fromId(activityType.getValue()[2]).code;
      final int subType = activityType.getValue()[3];

      builtins.add(String.format("INSERT OR IGNORE INTO ENUMERATOR (GLOBAL_ID, LABEL, TYPE, VALUE_UNIT_CODE, VALUE_UNIT_DESCRIPTIVE_NAME, DELETED, READONLY, SUB_TYPE, CARD_PRIVATE, CARD_MAIN, IS_ACTIVE, IS_BILLABLE, IS_TAG) VALUES (%1$s, %2$s, %3$s, %4$s, %5$s, 0, 1, %6$s, 0, 0, 0, 0, 0)",
        toConstExpr(activityType.getKey()),
        toConstExpr(label),
        toConstExpr(Enumerator.Type.ACTIVITY_TYPE.id),
        toConstExpr(valueUnitCode),
        toConstExpr(valueUnitDescriptiveName),
        toConstExpr(subType != -1 ? subType : null)));

      // After the insert, REPLACE rewrites the row with the current label and units; the subselect
      // supplies the existing row's _id, so the row keeps its id.
      builtins.add(String.format("REPLACE INTO ENUMERATOR (_id, GLOBAL_ID, LABEL, TYPE, VALUE_UNIT_CODE, VALUE_UNIT_DESCRIPTIVE_NAME, DELETED, READONLY, SUB_TYPE, CARD_PRIVATE, CARD_MAIN, IS_ACTIVE, IS_BILLABLE, IS_TAG) VALUES ((SELECT _id FROM ENUMERATOR WHERE GLOBAL_ID = %1$s), %1$s, %2$s, %3$s, %4$s, %5$s, 0, 1, %6$s, 0, 0, 0, 0, 0)",
        toConstExpr(activityType.getKey()),
        toConstExpr(label),
        toConstExpr(Enumerator.Type.ACTIVITY_TYPE.id),
        toConstExpr(valueUnitCode),
        toConstExpr(valueUnitDescriptiveName),
        toConstExpr(subType != -1 ? subType : null)));
    }

    // Categories use index 0 for the label and index 3 for the unit type id. They are stored as
    // expense types with the fixed unit name "money" and get the same insert-then-replace pair.
    for (final Map.Entry<String, int[]> category : Resources.BUILTIN_CATEGORIES.entrySet()) {
      final String label = context.getResources().getString(category.getValue()[0]);
      final String valueUnitCode = Unit.Type.fromId(category.getValue()[3]).code;

      builtins.add(String.format("INSERT OR IGNORE INTO ENUMERATOR (GLOBAL_ID, LABEL, TYPE, VALUE_UNIT_CODE, DELETED, READONLY, VALUE_UNIT_DESCRIPTIVE_NAME, CARD_PRIVATE, CARD_MAIN, IS_ACTIVE, IS_BILLABLE, IS_TAG) VALUES (%1$s, %2$s, %3$s, %4$s, 0, 1, %5$s, 0, 0, 0, 0, 0)",
        toConstExpr(category.getKey()),
        toConstExpr(label),
        toConstExpr(Enumerator.Type.EXPENSE_TYPE.id),
        toConstExpr(valueUnitCode),
        toConstExpr("money")));

      builtins.add(String.format("REPLACE INTO ENUMERATOR (_id, GLOBAL_ID, LABEL, TYPE, VALUE_UNIT_CODE, DELETED, READONLY, VALUE_UNIT_DESCRIPTIVE_NAME, CARD_PRIVATE, CARD_MAIN, IS_ACTIVE, IS_BILLABLE, IS_TAG) VALUES ((SELECT _id FROM ENUMERATOR WHERE GLOBAL_ID = %1$s), %1$s, %2$s, %3$s, %4$s, 0, 1, %5$s, 0, 0, 0, 0, 0)",
        toConstExpr(category.getKey()),
        toConstExpr(label),
        toConstExpr(Enumerator.Type.EXPENSE_TYPE.id),
        toConstExpr(valueUnitCode),
        toConstExpr("money")));
    }

    // The statements are built as SQL text with values inlined by toConstExpr and run together
    // only here, in list order, so each insert runs before its update or replace.
    SQLiteUtils.executeScript(db, builtins);
  }

  /**
   * Runs the whole migration in one transaction: it builds the registry from the scripts in the
   * db_migration asset folder, runs the procedures on the found path in order, then reindexes.
   * Only reaching setTransactionSuccessful commits; an IO error, a missing path or a failing
   * procedure leaves the transaction unmarked, so endTransaction rolls it back.
   */
  private void doMigration(@NonNull final SupportSQLiteDatabase db, final int fromVersion, final int toVersion) {
    db.beginTransaction();
    try {
      final ProcedureRegistry procedures;
      try {
        procedures = ProcedureRegistry.createFromScriptAssets(context.getAssets(), SCRIPT_ASSET_DIR, fromVersion, toVersion);
      } catch (final IOException e) {
        throw new IllegalStateException("failed to read update scripts from assets", e);
      }

      final List<Procedure> path = procedures.findMigrationPath(fromVersion, toVersion);
      if (path != null) {
        AbaLog.Companion.i(TAG, "Migrating schema from version " + fromVersion + " to " + toVersion + "...");

        int nStep = 0;
        for (final Procedure procedure : path) {
          // The pre-increment numbers steps from 1, so a three-step path logs "Executing procedure
          // 1 / 3" first.
          AbaLog.Companion.d(TAG, "Executing procedure " + ++nStep + " / " + path.size());
          // Each procedure receives the overall start and end versions, not the versions of its
          // own step.
          procedure.onMigrate(db, fromVersion, toVersion);
        }

        //TODO: check, if optimize is needed
        db.execSQL("REINDEX");

        db.setTransactionSuccessful();
      } else {
        throw new IllegalStateException("Cannot migrate from " + fromVersion + " to " + toVersion);
      }
    } finally {
      db.endTransaction();
    }

  }


}
