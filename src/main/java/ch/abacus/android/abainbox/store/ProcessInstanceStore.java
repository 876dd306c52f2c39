/*
 * Keeps local copies of the process instances the server lists, their continue actions and the
 * resource file of the step each one waits in. saveServerItems writes all listed instances in one
 * transaction and posts an added or updated event for each only once the transaction has run.
 * insertResource writes the step's data through ProcessFileStore, and loadResource reads it back
 * through the file name stored on the resource row. Unread counts include only instances that are
 * both unread and visible.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ContinueActionDao;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessInstanceDao;
import ch.abacus.android.abainbox.data.ProcessInstanceResource;
import ch.abacus.android.abainbox.data.ProcessInstanceResourceDao;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Process instances waiting for the user, with their continue actions and the resource of the
 * step they wait in (kept in the {@link ProcessFileStore}).
 */
public class ProcessInstanceStore extends AbstractStore<ProcessInstance>
{
    /**
     * Type name passed with the added and updated events.
     */
    public static final String TYPE = "ProcessInstance";

    public ProcessInstanceStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public ProcessInstance load(Long id)
    {
        return m_DaoSession.getProcessInstanceDao().load(id);
    }

    /**
     * @param accountId null for all accounts
     */
    public List<ProcessInstance> loadAll(Long accountId)
    {
        QueryBuilder<ProcessInstance> query = m_DaoSession.getProcessInstanceDao().queryBuilder();
        if (accountId != null)
        {
            query.where(ProcessInstanceDao.Properties.AccountId.eq(accountId));
        }
        // A null account id spans all accounts; the highest local id comes first.
        return query.orderDesc(ProcessInstanceDao.Properties.Id).list();
    }

    public ProcessInstance loadByServerId(AbaCliKAccount account, String idOnServer)
    {
        return m_DaoSession.getProcessInstanceDao().queryBuilder().where(ProcessInstanceDao.Properties.AccountId.eq(account.getId()),
                ProcessInstanceDao.Properties.IdOnServer.eq(idOnServer)).limit(1).unique();
    }

    /**
     * @param accountId null for all accounts
     */
    public long getUnreadCount(Long accountId)
    {
        // Hidden instances are never counted, even when they are unread.
        QueryBuilder<ProcessInstance> query = m_DaoSession.getProcessInstanceDao().queryBuilder()
                .where(ProcessInstanceDao.Properties.Unread.eq(true), ProcessInstanceDao.Properties.Visible.eq(true));
        if (accountId != null)
        {
            query.where(ProcessInstanceDao.Properties.AccountId.eq(accountId));
        }
        return query.count();
    }

    /**
     * Saves the listed instances: new ones are added, known ones take the server's state and continue
     * actions. Instances missing from the list are left as they are.
     *
     * @return the saved instances, in the order of the list
     */
    public List<ProcessInstance> saveServerItems(final AbaCliKAccount account, final List<ProcessInstanceItem> serverItems)
    {
        final List<ProcessInstance> result = new ArrayList<>();
        // Events are collected inside the transaction and posted after it, so subscribers run only
        // once every instance is written, and nothing is posted when the transaction throws.
        final List<Object> events = new ArrayList<>();
        runInTx(() -> {
            for (ProcessInstanceItem item : serverItems)
            {
                ProcessInstance instance = loadByServerId(account, item.id);
                boolean isNew = instance == null;
                if (isNew)
                {
                    instance = new ProcessInstance();
                    instance.setAccount(account);
                    instance.setIdOnServer(item.id);
                    instance.setUnread(true);
                }
                else if (!item.unread)
                {
                    // A known instance is marked read when the server reports it as read, but a
                    // server unread flag never marks it unread again; e.g. a locally read instance
                    // listed as unread stays read.
                    instance.setUnread(false);
                }
                instance.setName(item.name);
                instance.setContinueId(item.continueId);
                instance.setContinueResourceId(item.continueResourceId);
                instance.setCurrentMandant(item.currentMandant);
                instance.setStorageMandant(item.storageMandant);
                instance.setVisible(item.visible);
                // Writes the instance first, so a new one has the key its continue actions refer
                // to.
                insertOrReplace(instance);

                ContinueActionDao actionDao = m_DaoSession.getContinueActionDao();
                // All old continue actions of the instance are deleted and the server's set is
                // inserted anew, so an empty list leaves it with none.
                actionDao.queryBuilder().where(ContinueActionDao.Properties.ProcessInstanceId.eq(instance.getId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                for (ProcessInstanceItem.ContinueAction serverAction : item.continueActions)
                {
                    ContinueAction action = new ContinueAction();
                    action.setProcessInstanceId(instance.getId());
                    action.setIdOnServer(serverAction.id);
                    action.setCaption(serverAction.caption);
                    action.setCancel(serverAction.cancel);
                    action.setValidationEnabled(serverAction.validationEnabled);
                    actionDao.insert(action);
                }
                // Drops the instance's cached action list, so the next read loads the rows just
                // written.
                instance.resetContinueActions();
                result.add(instance);
                events.add(isNew ? new InboxItemAddedEvent(TYPE, instance.getId()) : new InboxItemUpdatedEvent(TYPE, instance.getId()));
            }
        });
        for (Object event : events)
        {
            m_EventBus.post(event);
        }
        return result;
    }

    /**
     * Keeps the resource of the instance's current step; it replaces an earlier one.
     */
    public void insertResource(ProcessInstance instance, byte[] data)
    {
        ProcessFileStore fileStore = KoinJavaComponent.get(ProcessFileStore.class);
        ProcessInstanceResourceDao resourceDao = m_DaoSession.getProcessInstanceResourceDao();
        // Every earlier resource of the instance loses both its file and its row, so one resource
        // per instance remains after this call.
        for (ProcessInstanceResource old : resourceDao.queryBuilder().where(ProcessInstanceResourceDao.Properties.ProcessInstanceId.eq(instance.getId())).list())
        {
            fileStore.delete(instance.getAccount(), old.getDataFileName());
            resourceDao.delete(old);
        }
        File file = fileStore.storeData(instance.getAccount(), data);
        ProcessInstanceResource resource = new ProcessInstanceResource();
        resource.setProcessInstanceId(instance.getId());
        // The resource takes its server id from the instance's current continue resource id and
        // its name from the instance.
        resource.setIdOnServer(instance.getContinueResourceId());
        resource.setName(instance.getName());
        resource.setDataFileName(file.getName());
        resourceDao.insert(resource);
    }

    /**
     * @return the content of the resource of the instance's current step, or null
     */
    public byte[] loadResource(ProcessInstance instance)
    {
        ProcessInstanceResource resource = m_DaoSession.getProcessInstanceResourceDao().queryBuilder()
                .where(ProcessInstanceResourceDao.Properties.ProcessInstanceId.eq(instance.getId())).limit(1).unique();
        // Without a stored resource there is nothing to read, so null comes back without touching
        // the file store.
        if (resource == null)
        {
            return null;
        }
        return KoinJavaComponent.get(ProcessFileStore.class).readFile(instance.getAccount(), resource.getDataFileName());
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Removes each of the account's instance rows through the inherited delete.
        for (ProcessInstance instance : loadAll(account.getId()))
        {
            delete(instance);
        }
    }
}
