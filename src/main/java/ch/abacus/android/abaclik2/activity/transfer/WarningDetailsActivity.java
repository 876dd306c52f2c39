/*
 * Shows the items that a Warning refers to. onCreate reads the Warning from the intent and sets up
 * the list adapter. The loader reopens the import archive named by the intent's stream Uri and
 * parses its first zip entry as JSON into DataImport. It keeps the item DTOs whose remote ids
 * appear in the warning, maps them without creating links, and hands the list to the adapter.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.ItemListAdapter;
import ch.abacus.android.abaclik2.activity.transfer.DataImport.ItemDto;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.koin.java.KoinJavaComponent.get;

public class WarningDetailsActivity extends ListActivity<Item> {
    private static final String TAG = WarningDetailsActivity.class.getName();
    /**
     * Intent extra key under which the parcelable Warning is passed in; it is prefixed with the
     * class name.
     */
    public static final String EXTRA_WARNING = TAG + ":warning";

    Gson gson = get(Gson.class);
    ItemActionUtils itemActionUtils = get(ItemActionUtils.class);
    ItemMapper itemMapper = get(ItemMapper.class);

    /**
     * Read in onCreate; load filters on its items collection, so it must be set before loading
     * starts.
     */
    private Warning warning;

    private ItemListAdapter itemListAdapter;

    @Override
    protected AsyncLoader<?> createLoader(String query) {
        return new AsyncLoader<List<Item>>() {

            @Override
            public List<Item> load(TaskCallbacks taskCallbacks) throws IOException {
                // The archive is opened again from the Uri under Intent.EXTRA_STREAM rather than
                // taken from the Warning.
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    // A resolver that yields no stream gives a null result rather than an empty
                    // list.
                    if (inputStream == null) {
                        return null;
                    }

                    try (ZipInputStream zipStream = new ZipInputStream(inputStream)) {
                        // Only the first zip entry is read, and it is taken to hold the whole
                        // DataImport JSON.
                        zipStream.getNextEntry();

                        try (InputStreamReader reader = new InputStreamReader(zipStream)) {
                            DataImport dataImport = gson.fromJson(reader, DataImport.class);
                            List<Item> items = new ArrayList<>();
                            for (ItemDto itemDto : dataImport.items) {
                                // Only the DTOs whose remoteId is listed in the warning are kept;
                                // the order of the import is preserved.
                                if (warning.items.contains(itemDto.remoteId)) {
                                    // create is false, so links are looked up with find methods
                                    // and a missing zone leaves the link null instead of throwing.
                                    Item item = itemMapper.map(itemDto, false);
                                    // Attaches the new, unsaved entity to the session so that its
                                    // greenDAO relation getters can load linked rows for display.
                                    item.__setDaoSession(daoSession);
                                    items.add(item);
                                }

                            }
                            return items;
                        }
                    }
                }
            }

            @Override
            public void onApplyResult(List<Item> items) {
                itemListAdapter.setDataByRef(items);

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemListAdapter = new ItemListAdapter(this, accountManager, itemManager, itemActionUtils, R.color.black);
        // -1 marks no row as activated.
        itemListAdapter.setActivatedItemId(-1L);

        warning = getIntent().getParcelableExtra(EXTRA_WARNING);
        setListContent(itemListAdapter, null);
        setSearchEnabled(false);
    }
}
