/*
 * Reads and writes Enumerator rows through a greenDAO DaoSession: payment media are enumerators of
 * type CREDIT_CARD whose subtype is the PaymentMedium type, and card lookups filter by card
 * number, provider and account. createDefaultPaymentMedium seeds a cash and an invoice enumerator
 * through insertOrUpdatePaymentMedium, which stores the enumerator before the PaymentMedium that
 * points to it. The single-result getters use unique(), which returns null when nothing matches
 * and throws when several rows match. Deleting only sets the deleted flag, so queries that do not
 * filter on Deleted also return deleted rows.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.EnumeratorDao
import ch.abacus.android.abaclik2.data.PaymentMedium
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.data.Unit
import org.greenrobot.greendao.query.WhereCondition

object DBHelperEnumerator {
    const val CASH_LABEL = "Cash"
    const val INVOICE_LABEL = "Invoice"

    /*
     * This is to make sure, that there is always one cash- and one invoice enumerator
     * */
    fun createDefaultPaymentMedium(daoSession: DaoSession) {
        // A new cash medium is inserted only when no CREDIT_CARD enumerator with the cash subtype
        // exists, so calling this repeatedly does not add duplicates.
        daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
            .where(EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.CASH.id))
            .build()
            .list()
            .apply {
                if (isEmpty()) insertOrUpdatePaymentMedium(daoSession, PaymentMedium(),
                        PaymentMedium.Type.CASH, CASH_LABEL, null, null)
            }

        // Checked on its own, so a missing invoice medium is created even when cash already
        // exists.
        daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
            .where(EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.INVOICE.id))
            .build()
            .list()
            .apply {
                if (isEmpty()) insertOrUpdatePaymentMedium(daoSession, PaymentMedium(),
                        PaymentMedium.Type.INVOICE, INVOICE_LABEL, null, null)
            }
    }

    /**
     * Reuses the medium's enumerator when enumeratorId is set, and otherwise builds a new one. The
     * enumerator is written first and attached to the medium, so the medium is stored with a
     * reference to a persisted enumerator.
     */
    private fun insertOrUpdatePaymentMedium(session: DaoSession, medium: PaymentMedium, type: PaymentMedium.Type, label: String?, remoteId: String?, account: AbaCliKAccount?) {
        val enumerator = (if (medium.enumeratorId !== null) medium.enumerator else null)
            ?: Enumerator()

        with(enumerator) {
            typeEnum = Enumerator.Type.CREDIT_CARD
            subType = type.id
            this.label = label
            valueUnitCode = Unit.Type.CURRENCY.code
            valueUnitDescriptiveName = medium.defaultCurrency
            this.account = account
            // remoteId is overwritten only when one is given. readonly is set only when the remote
            // entry belongs to a business account and is never reset to false here.
            if (remoteId !== null) {
                this.remoteId = remoteId
                if(account !== null && account.business) {
                    readonly = true
                }
            }
            // A null id means a new row, so it is inserted; otherwise the existing row is updated.
            if (id === null) session.enumeratorDao.insert(this) else session.enumeratorDao.update(this)
            medium.enumerator = this
        }

        medium.run {
            if (id === null) session.paymentMediumDao.insert(this) else session.paymentMediumDao.update(this)
        }
    }

    /**
     * Throws rather than choosing one row if several enumerators share this subtype;
     * createDefaultPaymentMedium ensures that at least one exists for cash and invoice.
     */
    fun getDefaultPaymentMedium(daoSession: DaoSession, type: PaymentMedium.Type): Enumerator? {
        return daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
            .where(EnumeratorDao.Properties.SubType.eq(type.id))
            .unique()
    }

    /**
     * Same query as getDefaultPaymentMedium with the cash subtype fixed.
     */
    fun getCashEnumerator(daoSession: DaoSession): Enumerator? {
        return daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
            .where(EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.CASH.id))
            .unique()
    }

    /**
     * Same query as getDefaultPaymentMedium with the invoice subtype fixed.
     */
    fun getInvoiceEnumerator(daoSession: DaoSession): Enumerator? {
        return daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
            .where(EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.INVOICE.id))
            .unique()
    }

    /**
     * Only cards that came from the remote side (remoteId set) and are active, not deleted and
     * owned by the given account.
     */
    fun getRemoteCardEnumeratorsToAccountId(daoSession: DaoSession, id: Long): MutableList<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
                .where(EnumeratorDao.Properties.Deleted.eq(false))
                .where(EnumeratorDao.Properties.IsActive.eq(true))
                .where(EnumeratorDao.Properties.RemoteId.isNotNull)
                .where(EnumeratorDao.Properties.AccountId.eq(id))
                .build()
                .list()
    }

    /**
     * Exact card number and account match, with no filter on type or deleted flag.
     */
    fun getCardEnumeratorsToCardNumber(daoSession: DaoSession, id: Long?, cardNumber: String): List<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder()
            .where(EnumeratorDao.Properties.CardNumber.eq(cardNumber))
            .where(EnumeratorDao.Properties.AccountId.eq(id))
            .build()
            .list()
    }

    /**
     * The conditions passed to one where call are joined with AND. The result holds Yapeal cards
     * without a card number and without an account.
     */
    private fun getEmptyYapealCards(session: DaoSession): List<Enumerator> {
        return session.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.CardNumber.like(""),
                        EnumeratorDao.Properties.CardProvider.like("Yapeal"),
                        EnumeratorDao.Properties.Deleted.eq(false),
                        EnumeratorDao.Properties.AccountId.isNull)
                .build()
                .list()
    }

    /**
     * A null suffix returns the unassigned Yapeal cards and ignores id. A suffix shorter than four
     * characters returns an empty list. For a longer one only the last four characters are used:
     * "1234567890" becomes "7890", so the pattern "%7890" matches any stored number ending in
     * 7890.
     */
    fun getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(daoSession: DaoSession, id: Long, lastFourDigitsOfCardNumber: String?): List<Enumerator> {
        return if(lastFourDigitsOfCardNumber == null) {
                getEmptyYapealCards(daoSession)
            } else {
                if (lastFourDigitsOfCardNumber.length < 4) arrayListOf()
                else {
                    val secureCardNumber = if (lastFourDigitsOfCardNumber.length != 4) lastFourDigitsOfCardNumber.substring(lastFourDigitsOfCardNumber.length - 4, lastFourDigitsOfCardNumber.length)
                    else lastFourDigitsOfCardNumber
                    daoSession.enumeratorDao.queryBuilder()
                            .where(EnumeratorDao.Properties.CardNumber.like("%$secureCardNumber"),
                                    EnumeratorDao.Properties.CardProvider.like("Yapeal"),
                                    EnumeratorDao.Properties.Deleted.eq(false),
                                    EnumeratorDao.Properties.AccountId.eq(id))
                            .build()
                            .list()
                }
        }
    }

    /**
     * Unlike the Yapeal variant, an input of exactly four characters returns an empty list. There
     * is also no provider or deleted filter. For "4111222233334444" the pattern is "%4444".
     */
    fun getCardEnumeratorsToLastFourDigitsOfCardNumber(daoSession: DaoSession, id: Long, cardNumber: String): List<Enumerator> {
        return if (cardNumber.length <= 4) arrayListOf()
        else daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.CardNumber.like("%${cardNumber.substring(cardNumber.length - 4, cardNumber.length)}"),
                        EnumeratorDao.Properties.AccountId.eq(id))
                .build()
                .list()
    }

    fun getCardEnumeratorsIdToCardNumber(daoSession: DaoSession, cardNumber: String): List<Enumerator> {
        // An IN clause with a single value behaves as an equality test on the card number.
        return daoSession.enumeratorDao.queryBuilder().where(EnumeratorDao.Properties.CardNumber.`in`(cardNumber)).build().list()
    }

    fun getCardEnumeratorsId(daoSession: DaoSession, id: String): List<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder().where(EnumeratorDao.Properties.Id.`in`(id)).build().list()
    }

    /**
     * whereOr is ANDed with the earlier conditions: card type AND not deleted AND (no account OR
     * this account). This includes account-less enumerators such as the cash and invoice defaults
     * created above.
     */
    fun getAllCardEnumeratorsToAccountId(daoSession: DaoSession, id: Long?): MutableList<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id))
                .where(EnumeratorDao.Properties.Deleted.eq(false))
                .whereOr(EnumeratorDao.Properties.AccountId.isNull, EnumeratorDao.Properties.AccountId.eq(id))
                .build()
                .list()
    }

    /**
     * Matches on account, type and remoteId together, and throws if more than one row matches.
     */
    fun getEnumeratorToRemoteId(daoSession: DaoSession, accountId: Long, type: Enumerator.Type, remoteId: String?): Enumerator? {
        return daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.AccountId.eq(accountId))
                .where(EnumeratorDao.Properties.Type.eq(type.id))
                .where(EnumeratorDao.Properties.RemoteId.eq(remoteId))
                .unique()
    }

    fun getEnumeratorToId(daoSession: DaoSession, id: Long): Enumerator? {
        return daoSession.enumeratorDao.load(id)
    }

    /**
     * The type id comes from AbaEnumerators.EnumeratorType rather than Enumerator.Type.
     */
    fun getAllActivityTypesToAccountId(daoSession: DaoSession, accountId: Long): List<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(AbaEnumerators.EnumeratorType.ACTIVITY_TYPE.id),
                        EnumeratorDao.Properties.AccountId.eq(accountId))
                .build()
                .list()
    }

    fun getAllProjectsToAccountId(daoSession: DaoSession, accountId: Long): List<Enumerator> {
        return daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(AbaEnumerators.EnumeratorType.PROJECT.id),
                        EnumeratorDao.Properties.AccountId.eq(accountId))
                .build()
                .list()
    }

    fun deletePayment(daoSession: DaoSession, item: Enumerator) {
        // Soft delete: only flag the enumerator as `deleted = true` instead of removing it from the database
        item.deleted = true
        // The row keeps its id and data, and only queries that filter on Deleted leave it out.
        daoSession.update(item)
    }

    // Enumerators of the given type whose value unit code matches any of the given unit types
    fun getEnumeratorsToUnitTypes(daoSession: DaoSession, accountId: Long, type: Enumerator.Type, unitTypes: ArrayList<Unit.Type>)
            : List<Enumerator> {
        // Base conditions apply to every call; the unit filter below is ANDed onto them.
        val queryBuilder = daoSession.enumeratorDao.queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(type.id),
                        EnumeratorDao.Properties.AccountId.eq(accountId))

        val queryPredicates = arrayListOf<WhereCondition>()
        unitTypes.forEach { unitType ->
            queryPredicates.add(EnumeratorDao.Properties.ValueUnitCode.eq(unitType.code))
        }

        // An empty unitTypes list adds no unit filter, so every enumerator of the type and account
        // is returned. whereOr takes two conditions plus varargs, hence the size cases: three
        // units give whereOr(p0, p1, p2).
        if(queryPredicates.isNotEmpty()) {
            when(queryPredicates.size) {
                1 -> queryBuilder.where(queryPredicates[0])
                2 -> queryBuilder.whereOr(queryPredicates[0], queryPredicates[1])
                else -> queryBuilder.whereOr(queryPredicates[0], queryPredicates[1], *queryPredicates.subList(2, queryPredicates.size).toTypedArray())
            }
        }

        return queryBuilder.build().list()
    }

    /**
     * No deleted filter, so soft-deleted enumerators are included.
     */
    fun getEnumeratorsToType(daoSession: DaoSession, accountId: Long, type: Enumerator.Type)
    : List<Enumerator> =
            daoSession.enumeratorDao.queryBuilder()
                    .where(EnumeratorDao.Properties.AccountId.eq(accountId),
                            EnumeratorDao.Properties.Type.eq(type.id))
                    .build()
                    .list()
}
