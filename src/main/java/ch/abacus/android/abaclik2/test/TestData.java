/*
 * Fills the database with a repeatable set of sample data inside one transaction. It creates ten
 * enumerators of each of four kinds, then at least 100 items spread over at least 66 past days,
 * and finally generated JPEG images copied onto the items as attachments. The anonymous Callable
 * run by callInTx holds the progress counters, which both call and batchInsert advance and report
 * through TaskCallbacks. Cancellation is checked between steps and throws, so callInTx rolls back
 * the inserts. Random choices come from one fixed seed and repeat across runs, while UUIDs, the
 * start day and attachment timestamps still vary.
 */
package ch.abacus.android.abaclik2.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.AbstractDao;

@SuppressWarnings("WeakerAccess")
public class TestData {
    public static final String TAG = TestData.class.getName();
    
    /**
     * Fixed seed for the Random in call, so each run draws the same item counts, types, amounts
     * and picks in the same order.
     */
    public static final long RANDOM_SEED = 430895240789L;
    // Require a minimum of 100 items over (at least) 66 days
    public static final int MIN_ITEMS = 100;
    public static final int MIN_DAYS = 66;
    // Upper limit of generated items
    public static final int MAX_ITEMS = 1000;
    /**
     * Used as the exclusive bound of rnd.nextInt, so one day gets 0 to 4 items.
     */
    public static final int MAX_ITEMS_PER_DAY = 5;
    /**
     * Default for the overload without a count; per-item counts come from nextInt(8), so an item
     * then gets 0 to 7 attachments.
     */
    public static final int MAX_ATTACHMENTS_PER_ITEM = 8;

    /**
     * Generates randomized test items for the past days and attaches generated images
     * to them.
     *
     * @param session database session
     * @param itemManager item access, used to create attachment files
     * @param accountManager     account access
     * @param maxAttachmentsPerItem max number of attachments per item
     * @param cb callbacks
     * @throws Exception if cancelled or persisting fails
     */
    public static void generateTestData(
            final DaoSession session,
            final ItemManager itemManager,
            final AbaCliKAccountManager accountManager,
            final int maxAttachmentsPerItem,
            final TaskCallbacks cb) throws Exception {

        // The whole generation runs in one transaction; any exception thrown from call, the cancel
        // exception included, leaves callInTx by throwing and the database writes are rolled back.
        session.callInTx(new Callable<Void>() {
            // progress counts finished units and maxProgress the units announced so far; both live
            // in the Callable so batchInsert and call update the same counters, and the reported
            // total grows as each phase starts.
            int progress = 0;
            int maxProgress = 0;

            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public Void call() throws Exception {
                if (cb.isCancelled()) throw new Exception("Cancelled");

                Random rnd = new Random(RANDOM_SEED);
                List<AbaCliKAccount> accounts = new ArrayList<>();
                List<Enumerator> expenseTypes = new ArrayList<>();
                List<Enumerator> activityTypes = new ArrayList<>();
                List<Enumerator> projects = new ArrayList<>();
                List<Enumerator> folders = new ArrayList<>();
                List<Item> items = new ArrayList<>();
                List<File> attachmentFiles;

                AbaLog.Companion.d(TAG, "Loading accounts...");
                // Existing accounts are the pool from which each item's account is picked; no
                // accounts are created here.
                accounts.addAll(accountManager.loadAll());

                AbaLog.Companion.d(TAG, "Generating enumerators...");
                // Ten of each kind, labelled with the loop index, for example TestProject 3; all
                // four kinds go into the same enumerator table and are told apart only by their
                // type id.
                for (int i=0; i<10; i++) {
                    if (cb.isCancelled()) throw new Exception("Cancelled");

                    Enumerator activityType = new Enumerator();
                    Enumerator expenseType = new Enumerator();
                    Enumerator project = new Enumerator();
                    Enumerator folder = new Enumerator();

                    activityType.setType(Enumerator.Type.ACTIVITY_TYPE.id);
                    activityType.setLabel("TestType " + i);

                    expenseType.setType(Enumerator.Type.EXPENSE_TYPE.id);
                    expenseType.setLabel("TestCategory " + i);

                    project.setType(Enumerator.Type.PROJECT.id);
                    project.setLabel("TestProject " + i);

                    folder.setType(Enumerator.Type.FOLDER.id);
                    folder.setLabel("TestFolder " + i);

                    expenseTypes.add(expenseType);
                    activityTypes.add(activityType);
                    projects.add(project);
                    folders.add(folder);
                }

                AbaLog.Companion.d(TAG, "Persisting " + expenseTypes.size() + " categories...");
                // Each batchInsert raises maxProgress before inserting, so after the four
                // enumerator batches progress and maxProgress both stand at 40.
                batchInsert(session.getEnumeratorDao(), expenseTypes);

                AbaLog.Companion.d(TAG, "Persisting " + activityTypes.size() + " activity types...");
                batchInsert(session.getEnumeratorDao(), activityTypes);

                AbaLog.Companion.d(TAG, "Persisting " + projects.size() + " projects...");
                batchInsert(session.getEnumeratorDao(), projects);

                AbaLog.Companion.d(TAG, "Persisting " + folders.size() + " folders...");
                batchInsert(session.getEnumeratorDao(), folders);

                AbaLog.Companion.d(TAG, "Generating items...");
                Item.Type[] itemTypes = Item.Type.values();
                Currency[] currencies = new Currency[] {
                        Currency.getInstance("CHF"),
                        Currency.getInstance("USD"),
                        Currency.getInstance("EUR")
                };
                Calendar today = CalendarUtils.getDayOfDate(new Date(), Calendar.getInstance());
                // Keeps stepping back one day while fewer than 66 days were visited or fewer than
                // 100 items exist, and stops once 1000 items exist; for example 66 days yielding
                // 130 items stop there, while 66 days yielding 90 go on until the 100th item
                // lands. The cap is checked only between days, so the last day can lift the count
                // to 1003.
                for (int currentDiff = 0; (currentDiff<MIN_DAYS||items.size()<MIN_ITEMS) && items.size()<MAX_ITEMS; currentDiff++) {
                    // The day is moved back before generating, so the first day filled is
                    // yesterday, not today.
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    // A draw of 0 adds no items but the day still counts toward MIN_DAYS.
                    int nextItems = rnd.nextInt(MAX_ITEMS_PER_DAY);

                    if (nextItems > 0) {
                        // Exactly one item of each non-empty day is marked deleted, at a random
                        // position below nextItems.
                        final int deleteIndex = rnd.nextInt(nextItems);
                        for (int i=0; i<nextItems; i++) {
                            Item item = new Item();

                            if (cb.isCancelled()) throw new Exception("Cancelled");

                            // Cycle through the item types
                            Item.Type itemType = itemTypes[i % itemTypes.length];

                            // Use a different time for each item
                            item.setDate(new Date(today.getTime().getTime() + rnd.nextInt(24*60*60*1000)));
                            // UUIDs come from UUID.randomUUID, not from the seeded rnd, so remote
                            // ids differ on every run.
                            item.setRemoteId(UUID.randomUUID().toString());
                            item.setTypeEnum(itemType);
                            item.setStatusEnum(Item.Status.CREATED);
                            item.setAccount(TestUtils.<AbaCliKAccount>getRandomElement(rnd, true, accounts));
                            item.setExpenseType(TestUtils.<Enumerator>getRandomElement(rnd, true, expenseTypes));
                            item.setActivityType(TestUtils.<Enumerator>getRandomElement(rnd, true, activityTypes));
                            item.setProject(TestUtils.<Enumerator>getRandomElement(rnd, true, projects));
                            item.setFolder(TestUtils.<Enumerator>getRandomElement(rnd, true, folders));
                            item.setDeleted(i == deleteIndex);

                            switch (itemType) {
                                case EXPENSE: {
                                    // Amount and currency each get their own coin flip, so
                                    // expenses cover all four combinations of set and null;
                                    // amounts range from 0 to 99999.
                                    Long amount = (rnd.nextBoolean()) ? (long) rnd.nextInt(100000) : null;
                                    Currency rate = (rnd.nextBoolean()) ? currencies[rnd.nextInt(currencies.length)] : null;
                                    item.setAmount(amount);
                                    item.setCurrency((rate != null) ? rate.getCurrencyCode() : null);
                                    break;
                                }

                                // About half of the activities get a quantity below 7,200,000, the
                                // milliseconds in two hours, an hourly rate from 0 to 99999 and
                                // maybe a currency; the rest keep the fields as new Item() left
                                // them.
                                case ACTIVITY:
                                    if (rnd.nextBoolean()) {
                                        long quantity = rnd.nextInt(2 * 60 * 60 * 1000);
                                        long hourlyRate = rnd.nextInt(100000);
                                        Currency rate = (rnd.nextBoolean()) ? currencies[rnd.nextInt(currencies.length)] : null;
                                        item.setQuantity(quantity);
                                        item.setHourlyRate(hourlyRate);
                                        item.setAmount(null);
                                        item.setCurrency((rate != null) ? rate.getCurrencyCode() : null);
                                    }
                                    break;

                                // Other item types get no type-specific values, only the shared
                                // fields set above.
                                default:
                                    break;
                            }
                            item.setComment("Test " + itemType.name() + " " + i);

                            items.add(item);
                        }
                    }
                }

                AbaLog.Companion.d(TAG, "Persisting " + items.size() + " items...");
                batchInsert(session.getItemDao(), items);

                AbaLog.Companion.d(TAG, "Generating attachments...");
                // One source image per possible attachment slot; later, attachment i of every item
                // is a copy of image i.
                attachmentFiles = new ArrayList<>(maxAttachmentsPerItem);
                for (int i=0; i<maxAttachmentsPerItem; i++) {
                    File file  = itemManager.newAttachmentFile(".jpg");
                    // Black 1024x786 background with a red 512x512 square from (256,137) to
                    // (768,649), centred on (512,393).
                    Bitmap bmp = Bitmap.createBitmap(1024, 786, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bmp);

                    Paint invert = new Paint();
                    invert.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, 1024, 786, invert);
                    invert.setColor(Color.RED);
                    canvas.drawRect(256, 137, 768, 649, invert);

                    String text = Integer.toString(i);
                    Paint txt = new Paint();
                    txt.setColor(Color.BLACK);
                    txt.setTextSize(64.f);
                    Rect bounds = new Rect();
                    txt.getTextBounds(text, 0, text.length(), bounds);
                    float x = 512 - bounds.width()/2f;
                    // Text bounds are measured from the baseline, so exactCenterY is negative;
                    // subtracting it lowers the baseline so the glyph centre sits at y 393, e.g.
                    // top -46 and bottom 0 give -23 and a baseline at 416.
                    float y = 393 - bounds.exactCenterY();
                    canvas.drawText(text, x, y, txt);

                    // JPEG at quality 50; the file joins the list once compress returns, and the
                    // bitmap is recycled and the stream closed even when compress throws.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        attachmentFiles.add(file);
                    } finally {
                        bmp.recycle();
                        out.close();
                    }
                }

                // The attachment phase counts one unit per item, so maxProgress grows by
                // items.size() and each item finishes with one progress step.
                cb.notifyProgressChanged(progress, maxProgress += items.size());
                // Needed because Random.nextInt throws for a bound of 0.
                if (maxAttachmentsPerItem > 0) {
                    for (Item item : items) {
                        // Draws 0 to maxAttachmentsPerItem minus 1, so index i always stays inside
                        // attachmentFiles.
                        int nextItems = rnd.nextInt(maxAttachmentsPerItem);

                        for (int i=0; i<nextItems; i++) {
                            if (cb.isCancelled()) throw new Exception("Cancelled");

                            // Reuse the generated attachments
                            File srcFile = attachmentFiles.get(i),
                                    dstFile = itemManager.newAttachmentFile(".jpg");
                            // Each attachment gets its own file copy, as the Attachment row keeps
                            // only the file name.
                            Files.copy(srcFile, dstFile);

                            Attachment attachment = new Attachment();
                            attachment.setItem(item);
                            attachment.setDocumentId(UUID.randomUUID().toString());
                            attachment.setAddedAt(new Date(System.currentTimeMillis()));
                            // The MIME type is looked up from the copied file's URL, which ends in
                            // the .jpg suffix given to newAttachmentFile.
                            attachment.setMimeType(MimeUtils.getMimeTypeFromUrl(dstFile.toURI().toURL().toString()));
                            attachment.setFile(dstFile.getName());
                            attachment.setType(Attachment.Type.GENERIC.id);
                            session.getAttachmentDao().insert(attachment);
                        }

                        cb.notifyProgressChanged(++progress, maxProgress);
                    }
                }

                AbaLog.Companion.d(TAG, "FINISHED: " + progress + " / " + maxProgress);

                return null;
            }

            // Inserts rows one at a time through the given DAO; the batch is announced in
            // maxProgress before inserting and progress advances by the whole batch only after
            // every row is in, so reported progress never runs ahead of stored rows.
            private <T, K> void batchInsert(AbstractDao<T, K> dao, List<T> batch) throws Exception {
                if (cb.isCancelled()) throw new Exception("Cancelled");

                cb.notifyProgressChanged(progress, maxProgress += batch.size());
                for (T ent : batch) {
                    dao.insert(ent);
                }

                cb.notifyProgressChanged(progress += batch.size(), maxProgress);
            }
        });
    }


    /**
     * See {@link #generateTestData(DaoSession, ItemManager, AbaCliKAccountManager, int, TaskCallbacks)}
     *
     * @param session database session
     * @param itemManager item access
     * @param accountManager     account access
     * @param cb callbacks
     * @throws Exception if cancelled or persisting fails
     */
    public static void generateTestData(
            DaoSession session,
            ItemManager itemManager,
            AbaCliKAccountManager accountManager,
            TaskCallbacks cb) throws Exception {

        // Uses MAX_ATTACHMENTS_PER_ITEM, so each item gets 0 to 7 attachments.
        generateTestData(session, itemManager, accountManager, MAX_ATTACHMENTS_PER_ITEM, cb);
    }
}
