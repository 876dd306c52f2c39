/*
 * Builds one database session that holds a separate configuration and data access object for each
 * of 40 entity types, and hands those objects out to callers. The constructor works in three
 * passes over a shared map of configurations. It copies each configuration and gives the copy an
 * identity scope of the requested kind. It builds a data access object on that copy, then
 * registers the object under its entity class with the base session so generic calls can find it
 * by entity type. The copies belong to this session, so clear() empties only this session's
 * identity caches.
 */
package ch.abacus.android.abaclik2.data;

import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.data.ApprovalDao;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;
import ch.abacus.android.abainbox.data.Approver;
import ch.abacus.android.abainbox.data.ApproverDao;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.CachedProcessDataDao;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ContinueActionDao;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessageDao;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.MessagingAttachmentDao;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItemDao;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessDefinitionDao;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessInstanceDao;
import ch.abacus.android.abainbox.data.ProcessInstanceResource;
import ch.abacus.android.abainbox.data.ProcessInstanceResourceDao;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItemDao;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.data.TaskDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends the greenDAO base session, which keeps the database handle and the entity-class-to-DAO
 * map that registerDao fills. The entity classes that are not imported, such as AbaCliKAccount or
 * Trip, resolve to this package by Java rules. The imported ones come from the abainbox data
 * package, so one session covers both sets of tables.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configurations, one per entity type; each holds table
     * metadata plus the identity scope that caches loaded entities for this session only.
     */
    private final DaoConfig abaCliKAccountDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig enumeratorDaoConfig;
    private final DaoConfig geoObjectDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig itemMetadataDaoConfig;
    private final DaoConfig itemPropertyDaoConfig;
    private final DaoConfig linkDaoConfig;
    private final DaoConfig enumeratorCombinationConstraintDaoConfig;
    private final DaoConfig enumeratorCombinationConstraintExceptionDaoConfig;
    private final DaoConfig paymentMediumDaoConfig;
    private final DaoConfig preferenceDaoConfig;
    private final DaoConfig timeSpanDaoConfig;
    private final DaoConfig flexTimeDaoConfig;
    private final DaoConfig tripDaoConfig;
    private final DaoConfig tripDayDaoConfig;
    private final DaoConfig zoneDaoConfig;
    private final DaoConfig zoneTriggerDaoConfig;
    private final DaoConfig metaDataDaoConfig;
    private final DaoConfig productServiceDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig contactAddressDaoConfig;
    private final DaoConfig statementDaoConfig;
    private final DaoConfig deepboxAccountDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig cachedProcessDataDaoConfig;
    private final DaoConfig continueActionDaoConfig;
    private final DaoConfig dossierDaoConfig;
    private final DaoConfig dossierDocumentDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig messagingAttachmentDaoConfig;
    private final DaoConfig messagingOutboxItemDaoConfig;
    private final DaoConfig processDefinitionDaoConfig;
    private final DaoConfig processInstanceDaoConfig;
    private final DaoConfig processInstanceResourceDaoConfig;
    private final DaoConfig processOutboxItemDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig approvalDaoConfig;
    private final DaoConfig approverDaoConfig;
    private final DaoConfig approvalOutboxItemDaoConfig;

    /**
     * One data access object per entity type, each bound to the matching configuration copy above
     * and to this session, and fixed for the session's lifetime since all fields are final.
     */
    private final AbaCliKAccountDao abaCliKAccountDao;
    private final AttachmentDao attachmentDao;
    private final EnumeratorDao enumeratorDao;
    private final GeoObjectDao geoObjectDao;
    private final ItemDao itemDao;
    private final ItemMetadataDao itemMetadataDao;
    private final ItemPropertyDao itemPropertyDao;
    private final LinkDao linkDao;
    private final EnumeratorCombinationConstraintDao enumeratorCombinationConstraintDao;
    private final EnumeratorCombinationConstraintExceptionDao enumeratorCombinationConstraintExceptionDao;
    private final PaymentMediumDao paymentMediumDao;
    private final PreferenceDao preferenceDao;
    private final TimeSpanDao timeSpanDao;
    private final FlexTimeDao flexTimeDao;
    private final TripDao tripDao;
    private final TripDayDao tripDayDao;
    private final ZoneDao zoneDao;
    private final ZoneTriggerDao zoneTriggerDao;
    private final MetaDataDao metaDataDao;
    private final ProductServiceDao productServiceDao;
    private final ContactDao contactDao;
    private final ContactAddressDao contactAddressDao;
    private final StatementDao statementDao;
    private final DeepboxAccountDao deepboxAccountDao;
    private final AddressDao addressDao;
    private final CachedProcessDataDao cachedProcessDataDao;
    private final ContinueActionDao continueActionDao;
    private final DossierDao dossierDao;
    private final DossierDocumentDao dossierDocumentDao;
    private final MessageDao messageDao;
    private final MessagingAttachmentDao messagingAttachmentDao;
    private final MessagingOutboxItemDao messagingOutboxItemDao;
    private final ProcessDefinitionDao processDefinitionDao;
    private final ProcessInstanceDao processInstanceDao;
    private final ProcessInstanceResourceDao processInstanceResourceDao;
    private final ProcessOutboxItemDao processOutboxItemDao;
    private final TaskDao taskDao;
    private final ApprovalDao approvalDao;
    private final ApproverDao approverDao;
    private final ApprovalOutboxItemDao approvalOutboxItemDao;

    /**
     * The map must hold an entry keyed by every DAO class listed below; a missing key makes get
     * return null and the following clone throw a NullPointerException, so no session is built.
     * The type argument decides whether loaded entities are cached per session, and it is applied
     * alike to all 40 configurations.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base session first, so the DAOs created below can reach it
        // through this session as soon as they are constructed.
        super(db);

        // Cloning keeps the identity scope off the shared map entry: without the copy, two
        // sessions built from one map would share and overwrite each other's cache. With a Session
        // scope, loading the same key twice returns one Java object until clear() runs; with None,
        // no cache is created.
        abaCliKAccountDaoConfig = daoConfigMap.get(AbaCliKAccountDao.class).clone();
        abaCliKAccountDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        enumeratorDaoConfig = daoConfigMap.get(EnumeratorDao.class).clone();
        enumeratorDaoConfig.initIdentityScope(type);

        geoObjectDaoConfig = daoConfigMap.get(GeoObjectDao.class).clone();
        geoObjectDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        itemMetadataDaoConfig = daoConfigMap.get(ItemMetadataDao.class).clone();
        itemMetadataDaoConfig.initIdentityScope(type);

        itemPropertyDaoConfig = daoConfigMap.get(ItemPropertyDao.class).clone();
        itemPropertyDaoConfig.initIdentityScope(type);

        linkDaoConfig = daoConfigMap.get(LinkDao.class).clone();
        linkDaoConfig.initIdentityScope(type);

        // Same clone-then-scope step as above. Every configuration in this run follows it, and the
        // assignment must stay ahead of the DAO construction further down, which reads these
        // fields.
        enumeratorCombinationConstraintDaoConfig = daoConfigMap.get(EnumeratorCombinationConstraintDao.class).clone();
        enumeratorCombinationConstraintDaoConfig.initIdentityScope(type);

        enumeratorCombinationConstraintExceptionDaoConfig = daoConfigMap.get(EnumeratorCombinationConstraintExceptionDao.class).clone();
        enumeratorCombinationConstraintExceptionDaoConfig.initIdentityScope(type);

        paymentMediumDaoConfig = daoConfigMap.get(PaymentMediumDao.class).clone();
        paymentMediumDaoConfig.initIdentityScope(type);

        preferenceDaoConfig = daoConfigMap.get(PreferenceDao.class).clone();
        preferenceDaoConfig.initIdentityScope(type);

        timeSpanDaoConfig = daoConfigMap.get(TimeSpanDao.class).clone();
        timeSpanDaoConfig.initIdentityScope(type);

        flexTimeDaoConfig = daoConfigMap.get(FlexTimeDao.class).clone();
        flexTimeDaoConfig.initIdentityScope(type);

        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.initIdentityScope(type);

        tripDayDaoConfig = daoConfigMap.get(TripDayDao.class).clone();
        tripDayDaoConfig.initIdentityScope(type);

        zoneDaoConfig = daoConfigMap.get(ZoneDao.class).clone();
        zoneDaoConfig.initIdentityScope(type);

        zoneTriggerDaoConfig = daoConfigMap.get(ZoneTriggerDao.class).clone();
        zoneTriggerDaoConfig.initIdentityScope(type);

        metaDataDaoConfig = daoConfigMap.get(MetaDataDao.class).clone();
        metaDataDaoConfig.initIdentityScope(type);

        productServiceDaoConfig = daoConfigMap.get(ProductServiceDao.class).clone();
        productServiceDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        contactAddressDaoConfig = daoConfigMap.get(ContactAddressDao.class).clone();
        contactAddressDaoConfig.initIdentityScope(type);

        statementDaoConfig = daoConfigMap.get(StatementDao.class).clone();
        statementDaoConfig.initIdentityScope(type);

        deepboxAccountDaoConfig = daoConfigMap.get(DeepboxAccountDao.class).clone();
        deepboxAccountDaoConfig.initIdentityScope(type);

        // From here on the configurations belong to the entity types imported from the abainbox
        // data package. They are treated exactly like the local ones, so both sets share one
        // database and one identity scope type.
        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        cachedProcessDataDaoConfig = daoConfigMap.get(CachedProcessDataDao.class).clone();
        cachedProcessDataDaoConfig.initIdentityScope(type);

        continueActionDaoConfig = daoConfigMap.get(ContinueActionDao.class).clone();
        continueActionDaoConfig.initIdentityScope(type);

        dossierDaoConfig = daoConfigMap.get(DossierDao.class).clone();
        dossierDaoConfig.initIdentityScope(type);

        dossierDocumentDaoConfig = daoConfigMap.get(DossierDocumentDao.class).clone();
        dossierDocumentDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messagingAttachmentDaoConfig = daoConfigMap.get(MessagingAttachmentDao.class).clone();
        messagingAttachmentDaoConfig.initIdentityScope(type);

        messagingOutboxItemDaoConfig = daoConfigMap.get(MessagingOutboxItemDao.class).clone();
        messagingOutboxItemDaoConfig.initIdentityScope(type);

        processDefinitionDaoConfig = daoConfigMap.get(ProcessDefinitionDao.class).clone();
        processDefinitionDaoConfig.initIdentityScope(type);

        processInstanceDaoConfig = daoConfigMap.get(ProcessInstanceDao.class).clone();
        processInstanceDaoConfig.initIdentityScope(type);

        processInstanceResourceDaoConfig = daoConfigMap.get(ProcessInstanceResourceDao.class).clone();
        processInstanceResourceDaoConfig.initIdentityScope(type);

        processOutboxItemDaoConfig = daoConfigMap.get(ProcessOutboxItemDao.class).clone();
        processOutboxItemDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        // The last three configurations are set up in the same way. A new entity type needs a
        // field, a clone-and-scope pair here, a DAO below, a registerDao call and a
        // clearIdentityScope line in clear(), or that type will not get a working DAO from this
        // session.
        approvalDaoConfig = daoConfigMap.get(ApprovalDao.class).clone();
        approvalDaoConfig.initIdentityScope(type);

        approverDaoConfig = daoConfigMap.get(ApproverDao.class).clone();
        approverDaoConfig.initIdentityScope(type);

        approvalOutboxItemDaoConfig = daoConfigMap.get(ApprovalOutboxItemDao.class).clone();
        approvalOutboxItemDaoConfig.initIdentityScope(type);

        // DAOs are created only after all configurations are scoped. Each DAO keeps its
        // configuration and a back reference to this session, which lets entities it loads reach
        // sibling DAOs, for example to resolve relations.
        abaCliKAccountDao = new AbaCliKAccountDao(abaCliKAccountDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        enumeratorDao = new EnumeratorDao(enumeratorDaoConfig, this);
        geoObjectDao = new GeoObjectDao(geoObjectDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        itemMetadataDao = new ItemMetadataDao(itemMetadataDaoConfig, this);
        itemPropertyDao = new ItemPropertyDao(itemPropertyDaoConfig, this);
        linkDao = new LinkDao(linkDaoConfig, this);
        enumeratorCombinationConstraintDao = new EnumeratorCombinationConstraintDao(enumeratorCombinationConstraintDaoConfig, this);
        enumeratorCombinationConstraintExceptionDao = new EnumeratorCombinationConstraintExceptionDao(enumeratorCombinationConstraintExceptionDaoConfig, this);
        paymentMediumDao = new PaymentMediumDao(paymentMediumDaoConfig, this);
        preferenceDao = new PreferenceDao(preferenceDaoConfig, this);
        timeSpanDao = new TimeSpanDao(timeSpanDaoConfig, this);
        flexTimeDao = new FlexTimeDao(flexTimeDaoConfig, this);
        tripDao = new TripDao(tripDaoConfig, this);
        tripDayDao = new TripDayDao(tripDayDaoConfig, this);
        zoneDao = new ZoneDao(zoneDaoConfig, this);
        zoneTriggerDao = new ZoneTriggerDao(zoneTriggerDaoConfig, this);
        metaDataDao = new MetaDataDao(metaDataDaoConfig, this);
        productServiceDao = new ProductServiceDao(productServiceDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        contactAddressDao = new ContactAddressDao(contactAddressDaoConfig, this);
        statementDao = new StatementDao(statementDaoConfig, this);
        // Construction order here has no dependency between DAOs; each one needs only its own
        // configuration and this session, so the lines can be reordered freely as long as they
        // follow the configuration pass.
        deepboxAccountDao = new DeepboxAccountDao(deepboxAccountDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        cachedProcessDataDao = new CachedProcessDataDao(cachedProcessDataDaoConfig, this);
        continueActionDao = new ContinueActionDao(continueActionDaoConfig, this);
        dossierDao = new DossierDao(dossierDaoConfig, this);
        dossierDocumentDao = new DossierDocumentDao(dossierDocumentDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        messagingAttachmentDao = new MessagingAttachmentDao(messagingAttachmentDaoConfig, this);
        messagingOutboxItemDao = new MessagingOutboxItemDao(messagingOutboxItemDaoConfig, this);
        processDefinitionDao = new ProcessDefinitionDao(processDefinitionDaoConfig, this);
        processInstanceDao = new ProcessInstanceDao(processInstanceDaoConfig, this);
        processInstanceResourceDao = new ProcessInstanceResourceDao(processInstanceResourceDaoConfig, this);
        processOutboxItemDao = new ProcessOutboxItemDao(processOutboxItemDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        approvalDao = new ApprovalDao(approvalDaoConfig, this);
        approverDao = new ApproverDao(approverDaoConfig, this);
        approvalOutboxItemDao = new ApprovalOutboxItemDao(approvalOutboxItemDaoConfig, this);

        // Registration maps the entity class to its DAO in the base session. Generic methods such
        // as insert(entity) or load(Class, key) look the DAO up by the entity's class. An entity
        // type left unregistered would make those calls fail even though its typed getter still
        // works.
        registerDao(AbaCliKAccount.class, abaCliKAccountDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Enumerator.class, enumeratorDao);
        registerDao(GeoObject.class, geoObjectDao);
        registerDao(Item.class, itemDao);
        registerDao(ItemMetadata.class, itemMetadataDao);
        registerDao(ItemProperty.class, itemPropertyDao);
        registerDao(Link.class, linkDao);
        registerDao(EnumeratorCombinationConstraint.class, enumeratorCombinationConstraintDao);
        registerDao(EnumeratorCombinationConstraintException.class, enumeratorCombinationConstraintExceptionDao);
        registerDao(PaymentMedium.class, paymentMediumDao);
        registerDao(Preference.class, preferenceDao);
        registerDao(TimeSpan.class, timeSpanDao);
        registerDao(FlexTime.class, flexTimeDao);
        registerDao(Trip.class, tripDao);
        registerDao(TripDay.class, tripDayDao);
        registerDao(Zone.class, zoneDao);
        registerDao(ZoneTrigger.class, zoneTriggerDao);
        registerDao(MetaData.class, metaDataDao);
        registerDao(ProductService.class, productServiceDao);
        registerDao(Contact.class, contactDao);
        registerDao(ContactAddress.class, contactAddressDao);
        registerDao(Statement.class, statementDao);
        registerDao(DeepboxAccount.class, deepboxAccountDao);
        // Address and the entities after it come from the imported package; registering them here
        // lets the base session's generic methods handle them with no extra code.
        registerDao(Address.class, addressDao);
        registerDao(CachedProcessData.class, cachedProcessDataDao);
        registerDao(ContinueAction.class, continueActionDao);
        registerDao(Dossier.class, dossierDao);
        registerDao(DossierDocument.class, dossierDocumentDao);
        registerDao(Message.class, messageDao);
        registerDao(MessagingAttachment.class, messagingAttachmentDao);
        registerDao(MessagingOutboxItem.class, messagingOutboxItemDao);
        registerDao(ProcessDefinition.class, processDefinitionDao);
        registerDao(ProcessInstance.class, processInstanceDao);
        registerDao(ProcessInstanceResource.class, processInstanceResourceDao);
        registerDao(ProcessOutboxItem.class, processOutboxItemDao);
        // Task is registered with the imported class, so objects of that exact class are routed to
        // taskDao. Any other class of the same simple name would not be found here.
        registerDao(Task.class, taskDao);
        registerDao(Approval.class, approvalDao);
        registerDao(Approver.class, approverDao);
        registerDao(ApprovalOutboxItem.class, approvalOutboxItemDao);
    }
    
    /**
     * Empties the identity cache of all 40 configurations without touching the database.
     * Afterwards, loads return freshly read objects instead of instances held from earlier reads.
     * When the session was built with a None scope, each call below has no cache to clear and does
     * nothing.
     */
    public void clear() {
        // Clears happen one type at a time with no lock across them, so a load on another thread
        // during this loop may see some caches emptied and others still filled.
        abaCliKAccountDaoConfig.clearIdentityScope();
        attachmentDaoConfig.clearIdentityScope();
        enumeratorDaoConfig.clearIdentityScope();
        geoObjectDaoConfig.clearIdentityScope();
        itemDaoConfig.clearIdentityScope();
        itemMetadataDaoConfig.clearIdentityScope();
        itemPropertyDaoConfig.clearIdentityScope();
        linkDaoConfig.clearIdentityScope();
        enumeratorCombinationConstraintDaoConfig.clearIdentityScope();
        enumeratorCombinationConstraintExceptionDaoConfig.clearIdentityScope();
        paymentMediumDaoConfig.clearIdentityScope();
        preferenceDaoConfig.clearIdentityScope();
        timeSpanDaoConfig.clearIdentityScope();
        flexTimeDaoConfig.clearIdentityScope();
        tripDaoConfig.clearIdentityScope();
        tripDayDaoConfig.clearIdentityScope();
        zoneDaoConfig.clearIdentityScope();
        zoneTriggerDaoConfig.clearIdentityScope();
        metaDataDaoConfig.clearIdentityScope();
        productServiceDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        contactAddressDaoConfig.clearIdentityScope();
        // Statement, contact and the other local types are cleared in the same sequence as they
        // were scoped; the order carries no meaning beyond matching the field list.
        statementDaoConfig.clearIdentityScope();
        deepboxAccountDaoConfig.clearIdentityScope();
        addressDaoConfig.clearIdentityScope();
        cachedProcessDataDaoConfig.clearIdentityScope();
        continueActionDaoConfig.clearIdentityScope();
        dossierDaoConfig.clearIdentityScope();
        dossierDocumentDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        messagingAttachmentDaoConfig.clearIdentityScope();
        messagingOutboxItemDaoConfig.clearIdentityScope();
        processDefinitionDaoConfig.clearIdentityScope();
        processInstanceDaoConfig.clearIdentityScope();
        processInstanceResourceDaoConfig.clearIdentityScope();
        processOutboxItemDaoConfig.clearIdentityScope();
        taskDaoConfig.clearIdentityScope();
        approvalDaoConfig.clearIdentityScope();
        approverDaoConfig.clearIdentityScope();
        approvalOutboxItemDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the single DAO built in the constructor, not a new one per call, so
     * callers share its identity cache and query state with every other user of this session.
     */
    public AbaCliKAccountDao getAbaCliKAccountDao() {
        return abaCliKAccountDao;
    }

    /**
     * Typed access to attachmentDao; callers needing a DAO for a generic entity can instead rely
     * on the base session's lookup filled by registerDao above.
     */
    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public EnumeratorDao getEnumeratorDao() {
        return enumeratorDao;
    }

    public GeoObjectDao getGeoObjectDao() {
        return geoObjectDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public ItemMetadataDao getItemMetadataDao() {
        return itemMetadataDao;
    }

    public ItemPropertyDao getItemPropertyDao() {
        return itemPropertyDao;
    }

    public LinkDao getLinkDao() {
        return linkDao;
    }

    public EnumeratorCombinationConstraintDao getEnumeratorCombinationConstraintDao() {
        return enumeratorCombinationConstraintDao;
    }

    public EnumeratorCombinationConstraintExceptionDao getEnumeratorCombinationConstraintExceptionDao() {
        return enumeratorCombinationConstraintExceptionDao;
    }

    public PaymentMediumDao getPaymentMediumDao() {
        return paymentMediumDao;
    }

    public PreferenceDao getPreferenceDao() {
        return preferenceDao;
    }

    public TimeSpanDao getTimeSpanDao() {
        return timeSpanDao;
    }

    public FlexTimeDao getFlexTimeDao() {
        return flexTimeDao;
    }

    public TripDao getTripDao() {
        return tripDao;
    }

    public TripDayDao getTripDayDao() {
        return tripDayDao;
    }

    public ZoneDao getZoneDao() {
        return zoneDao;
    }

    public ZoneTriggerDao getZoneTriggerDao() {
        return zoneTriggerDao;
    }

    public MetaDataDao getMetaDataDao() {
        return metaDataDao;
    }

    public ProductServiceDao getProductServiceDao() {
        return productServiceDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ContactAddressDao getContactAddressDao() {
        return contactAddressDao;
    }

    public StatementDao getStatementDao() {
        return statementDao;
    }

    public DeepboxAccountDao getDeepboxAccountDao() {
        return deepboxAccountDao;
    }

    /**
     * Returns the DAO for the imported Address type; it writes to the same database as the local
     * entity DAOs because both were created over this session.
     */
    public AddressDao getAddressDao() {
        return addressDao;
    }

    public CachedProcessDataDao getCachedProcessDataDao() {
        return cachedProcessDataDao;
    }

    public ContinueActionDao getContinueActionDao() {
        return continueActionDao;
    }

    public DossierDao getDossierDao() {
        return dossierDao;
    }

    public DossierDocumentDao getDossierDocumentDao() {
        return dossierDocumentDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessagingAttachmentDao getMessagingAttachmentDao() {
        return messagingAttachmentDao;
    }

    /**
     * Outbox DAOs such as this one are plain DAOs here; nothing in this session treats them
     * differently from the other entity types.
     */
    public MessagingOutboxItemDao getMessagingOutboxItemDao() {
        return messagingOutboxItemDao;
    }

    public ProcessDefinitionDao getProcessDefinitionDao() {
        return processDefinitionDao;
    }

    public ProcessInstanceDao getProcessInstanceDao() {
        return processInstanceDao;
    }

    public ProcessInstanceResourceDao getProcessInstanceResourceDao() {
        return processInstanceResourceDao;
    }

    public ProcessOutboxItemDao getProcessOutboxItemDao() {
        return processOutboxItemDao;
    }

    /**
     * Returns the shared taskDao; entities it loads stay cached according to the session's scope
     * type until clear() runs.
     */
    public TaskDao getTaskDao() {
        return taskDao;
    }

    public ApprovalDao getApprovalDao() {
        return approvalDao;
    }

    public ApproverDao getApproverDao() {
        return approverDao;
    }

    /**
     * Last of the getters; like the rest it returns the field set in the constructor, so the value
     * is non-null for the session's whole lifetime once construction has finished.
     */
    public ApprovalOutboxItemDao getApprovalOutboxItemDao() {
        return approvalOutboxItemDao;
    }
}
