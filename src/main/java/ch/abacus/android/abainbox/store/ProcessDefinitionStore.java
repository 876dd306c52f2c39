/*
 * Mirrors the list of processes an account may start, matched by server id, and answers lookups by
 * server id or by system process name. saveServerItems updates or adds every listed definition and
 * deletes the local ones the server no longer lists, all in one transaction.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessDefinitionDao;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The processes an account may start. System processes are found by their system process name.
 */
public class ProcessDefinitionStore extends AbstractStore<ProcessDefinition>
{
    public ProcessDefinitionStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public ProcessDefinition load(Long id)
    {
        return m_DaoSession.getProcessDefinitionDao().load(id);
    }

    public List<ProcessDefinition> loadAll(AbaCliKAccount account)
    {
        return m_DaoSession.getProcessDefinitionDao().queryBuilder().where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()))
                .orderAsc(ProcessDefinitionDao.Properties.Name).list();
    }

    public ProcessDefinition loadByServerId(AbaCliKAccount account, String idOnServer)
    {
        return m_DaoSession.getProcessDefinitionDao().queryBuilder().where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()),
                ProcessDefinitionDao.Properties.IdOnServer.eq(idOnServer)).limit(1).unique();
    }

    /**
     * @return the definition of the system process of that name (e.g. "ESS_Overview"), or null if
     * the account may not start it
     */
    public ProcessDefinition loadSystemProcess(AbaCliKAccount account, String name)
    {
        // Matches the system-process column against the name for this account; limit(1) with
        // unique() gives the first match, or null.
        return m_DaoSession.getProcessDefinitionDao().queryBuilder().where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()),
                ProcessDefinitionDao.Properties.SystemProcess.eq(name)).limit(1).unique();
    }

    public void saveServerItems(final AbaCliKAccount account, final List<ResponseDownloadStartableProcesses.Item> serverItems)
    {
        runInTx(() -> {
            Set<String> serverIds = new HashSet<>();
            for (ResponseDownloadStartableProcesses.Item item : serverItems)
            {
                // Server ids seen in this list; local definitions whose id is missing from it are
                // deleted below.
                serverIds.add(item.id);
                ProcessDefinition definition = loadByServerId(account, item.id);
                if (definition == null)
                {
                    definition = new ProcessDefinition();
                    definition.setAccount(account);
                    definition.setIdOnServer(item.id);
                }
                // Name, context and system process name are overwritten on each sync, so a process
                // the server renames or stops marking as a system process changes locally too.
                definition.setName(item.name);
                definition.setContext(item.context);
                definition.setSystemProcess(item.systemProcess);
                // Gives a new definition its key; a known one is overwritten under its existing
                // key.
                insertOrReplace(definition);
            }
            for (ProcessDefinition definition : loadAll(account))
            {
                // Example: stored definitions A and B with the server listing B and C updates B,
                // adds C and deletes A; an empty list deletes all of the account's definitions.
                if (!serverIds.contains(definition.getIdOnServer()))
                {
                    delete(definition);
                }
            }
        });
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Deletes one definition at a time through the inherited delete, outside a transaction.
        for (ProcessDefinition definition : loadAll(account))
        {
            delete(definition);
        }
    }
}
