/*
 * Keeps an account's address book in step with the server list. saveServerItems, inside one
 * transaction, deletes local rows whose guid the server no longer sends, then inserts or updates
 * one row per server item, matched by account, owner type and guid. Every query here filters on
 * owner type "AddressBook", so rows with other owner types are never touched.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class AddressStore extends AbstractStore<Address>
{
    // C'tor

    public AddressStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }


    // API

    @Override
    public Address load(Long id)
    {
        return m_DaoSession.getAddressDao().load(id);
    }


    /**
     * Persist the address book items that came from the server, removing local ones no longer on the server.
     */
    public final void saveServerItems(final AbaCliKAccount abaclikAccount, final List<AddressItem> serverItems)
    {
        // Running both steps in one transaction means the deletions and saves commit together, and
        // an exception rolls all of them back.
        m_DaoSession.runInTx(new Runnable()
        {
            @Override
            public void run()
            {
                deleteItemsNotOnServer(abaclikAccount, serverItems);

                for (AddressItem item : serverItems)
                {
                    saveServerItem(abaclikAccount, item);
                }
            }
        });
    }

    private void saveServerItem(AbaCliKAccount account, AddressItem serverItem)
    {
        AddressDao addressDao = m_DaoSession.getAddressDao();

        Address address;

        QueryBuilder<Address> query = addressDao.queryBuilder();
        query.where(AddressDao.Properties.AccountId.eq(account.getId()),
                    AddressDao.Properties.OwnerType.eq("AddressBook"),
                    AddressDao.Properties.Guid.eq(serverItem.guid));
        // unique() returns null when no row matches; greenDAO throws if more than one row shares
        // this account and guid.
        address = query.unique();

        // A fresh Address has no id, so insertOrReplace inserts it; an existing row keeps its id
        // and has its fields overwritten.
        if (address == null)
        {
            address = new Address();
        }
        // The owner type is set on every save so the row is found by the AddressBook filters used
        // elsewhere in this class.
        address.setOwnerType("AddressBook");
        address.setFullName(serverItem.fullName);
        address.setName(serverItem.name);
        address.setGuid(serverItem.guid);
        address.setAccount(account);
        insertOrReplace(address);
    }

    private void deleteItemsNotOnServer(AbaCliKAccount account, List<AddressItem> serverItems)
    {
        // Example: server guids {a, b} and local rows {a, c} delete c here; the later saves then
        // update a and insert b.
        Set<String> serverIds = new HashSet<>();
        for (AddressItem serverItem : serverItems)
        {
            serverIds.add(serverItem.guid);
        }

        AddressDao addressDao = m_DaoSession.getAddressDao();
        QueryBuilder<Address> query = addressDao.queryBuilder();
        query.where(AddressDao.Properties.AccountId.eq(account.getId()),
                    AddressDao.Properties.OwnerType.eq("AddressBook"));
        List<Address> localItems = query.list();

        for (Address localItem : localItems)
        {
            if (!serverIds.contains(localItem.getGuid()))
            {
                addressDao.delete(localItem);
            }
        }
    }

    public List<Address> loadAddressBook(AbaCliKAccount account)
    {
        AddressDao addressDao = m_DaoSession.getAddressDao();
        QueryBuilder<Address> query = addressDao.queryBuilder();
        query.where(AddressDao.Properties.AccountId.eq(account.getId()),
                    AddressDao.Properties.OwnerType.eq("AddressBook"));
        return query.list();
    }


    /**
     * Returns every matching row as a list: empty when none match, and more than one entry only if
     * duplicate guids exist.
     */
    public List<Address> load(AbaCliKAccount account, String guid)
    {
        AddressDao addressDao = m_DaoSession.getAddressDao();
        QueryBuilder<Address> query = addressDao.queryBuilder();
        query.where(AddressDao.Properties.AccountId.eq(account.getId()),
                    AddressDao.Properties.Guid.eq(guid),
                    AddressDao.Properties.OwnerType.eq("AddressBook"));
        return query.list();
    }


    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Cleanup goes through loadAddressBook, so only AddressBook rows of the account are
        // deleted, one at a time.
        List<Address> items = loadAddressBook(account);
        for (Address item : items)
        {
            delete(item);
        }
    }
}
