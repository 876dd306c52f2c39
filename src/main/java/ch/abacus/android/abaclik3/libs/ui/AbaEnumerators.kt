/*
 * Builds an EnumeratorFilter from the configurable properties and uses it either to open an
 * AbaEnumeratorDialog or to load enumerators directly through ItemManager. Its dependencies come
 * from Koin injection. Each call to showDialog or getResults builds a new filter from the current
 * property values, so properties must be set before those calls. The companion maps legacy
 * Enumerator.Type values onto EnumeratorType and throws for types without a counterpart.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.Ordering
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.data.Unit
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 *
 * Class for display AbaEnumerators on a [AbaEnumeratorDialog],
 * uses the current account by default.
 *
 * @param  type the enumerator type
 */
class AbaEnumerators(val type: EnumeratorType) : KoinComponent {

    private val accountManager : AbaCliKAccountManager by inject()
    private val appConfigUtils: AppConfigUtils by inject()
    private val itemManager: ItemManager by inject()

    /**
     * When non-null, limits results to children of this parent id. When null, no parent condition
     * is added.
     */
    var parentId: Long? = null

    /**
     * Besides choosing the dialog layout, this decides whether tag enumerators are filtered out in
     * getFilter.
     */
    var layout: AbaEnumeratorDialog.Layout = AbaEnumeratorDialog.Layout.DEFAULT

    /**
     * Define the account the enumerators belong to.
     * Is automatically set to the current Account.
     */
    var account: AbaCliKAccount? = accountManager.currentAccount

    /**
     * Define the enumerator the current enumerator belongs to.
     */
    var restrictingEnumerators: ArrayList<Enumerator> = ArrayList<Enumerator>()

    /**
     * Null leaves the filter's own default in place, because getFilter only passes a non-null
     * value on.
     */
    var restrictEnumeratorsWhenNoCombinationConstraintsAvailable: Boolean? = null

    /**
     * Each unit code is added through its own withUnitCode call. Null or an empty list adds no
     * unit condition.
     */
    var restrictingUnitCodes: ArrayList<Unit.Type>? = null

    /**
     * Get a enumerator filter
     *
     * @return The enumerator filter
     */
    fun getFilter(): EnumeratorFilter {
        // A new filter is built on every call, so later property changes never affect filters that
        // were already returned.
        val filter = EnumeratorFilter()

        filter.inEnumeration(type.id)
            .deleted(false)
            .inAccount(account)
        parentId?.let {
            filter.withParent(this.parentId!!)
        }

        // Copying the value into a local lets the compiler smart-cast it, which the mutable
        // account property does not allow.
        val localAccount = account
        // Predefined is true only for a non-null STANDALONE account. A null account gives false.
        filter.predefined(localAccount != null &&
                localAccount.typeEnum == AbaCliKAccount.Type.STANDALONE)
        // Tag enumerators are excluded unless the TAGS layout is in use.
        if (layout != AbaEnumeratorDialog.Layout.TAGS) {
            filter.tags(false)
        }

        // An empty list adds no restriction, so the default empty list leaves results
        // unrestricted.
        if (restrictingEnumerators.isNotEmpty()){
            filter.withRestrictingEnumerators(restrictingEnumerators)
        }

        restrictEnumeratorsWhenNoCombinationConstraintsAvailable?.let {
            filter.setRestrictEnumeratorsWhenNoCombinationConstraintsAvailable(it)
        }

        restrictingUnitCodes?.onEach { unit ->
            filter.withUnitCode(unit.code)
        }

        return filter
    }

    /**
     * Show a dialog
     *
     * @param listener for selected enumerator
     */
    fun showDialog(
        context: Context,
        listener: AbaEnumeratorDialog.EnumeratorListener? = null,
        selectedId: Long = 0L,
        multiSelect: Boolean = false
    ) {

        // Activity types and projects use the ordering from app configuration and fall back to a
        // default Ordering when none is configured. Every other type always gets the default
        // ordering.
        val ordering: Ordering = when (type) {
            EnumeratorType.ACTIVITY_TYPE -> appConfigUtils.orderingForActivityTypes ?: Ordering()
            EnumeratorType.PROJECT -> appConfigUtils.orderingForProjects ?: Ordering()
            else -> Ordering()
        }

        // False when account is null, because the safe call yields null, which never equals
        // STANDALONE.
        val standaloneProject = type == EnumeratorType.PROJECT && account?.typeEnum == AbaCliKAccount.Type.STANDALONE
        val dialog: AbaEnumeratorDialog =
            AbaEnumeratorDialog.newInstance(getFilter(), ordering, standaloneProject, selectedId, multiSelect, layout)

        // Without a listener the dialog still opens, but no selection callback is registered.
        listener?.let {
            dialog.setListener(listener)
        }

        dialog.display(context)
    }

    /**
     * Enumerator list results for the defined filter.
     */
    fun getResults() : List<Enumerator> {
        // Uses the same filter that getFilter builds, so the results match what the dialog would
        // be given.
        return itemManager.getEnumerators(getFilter(), null)
    }

    companion object {
        /**
         * Convert old Enumerator Types to type enum.
         *
         * @return EnumeratorType
         */
        fun mapTypeFromLegacy(type: Enumerator.Type): EnumeratorType {
            // Any legacy type not listed here throws UnsupportedOperationException instead of
            // being mapped.
            return when (type) {
                Enumerator.Type.PROJECT -> EnumeratorType.PROJECT
                Enumerator.Type.ACTIVITY_TYPE -> EnumeratorType.ACTIVITY_TYPE
                Enumerator.Type.ABSENCE_TYPE -> EnumeratorType.ABSENCE_TYPE
                Enumerator.Type.TARIFF -> EnumeratorType.TARIFF
                Enumerator.Type.COUNTRY -> EnumeratorType.COUNTRY
                Enumerator.Type.WORK_PACKAGE -> EnumeratorType.WORK_PACKAGE
                Enumerator.Type.FOLDER -> EnumeratorType.FOLDER
                Enumerator.Type.TRIP_EXPENSE_TYPE -> EnumeratorType.TRIP_EXPENSE_TYPE
                Enumerator.Type.EXPENSE_TYPE -> EnumeratorType.EXPENSE_TYPE
                Enumerator.Type.CREDIT_CARD -> EnumeratorType.CREDIT_CARD
                Enumerator.Type.CURRENCY -> EnumeratorType.CURRENCY
                else -> throw UnsupportedOperationException("Type not supported!")
            }
        }
    }

    /**
     * Type enumeration of the AbaEnumerator types.
     * @property id
     */
    enum class EnumeratorType(var id: Int) {
        /**
         * Each constant reuses the id of the matching legacy type, so the id passed to
         * inEnumeration in getFilter matches the legacy enumeration.
         */
        PROJECT(Enumerator.Type.PROJECT.id),
        ACTIVITY_TYPE(Enumerator.Type.ACTIVITY_TYPE.id),
        EXPENSE_TYPE(Enumerator.Type.EXPENSE_TYPE.id),
        TRIP_EXPENSE_TYPE(Enumerator.Type.TRIP_EXPENSE_TYPE.id),
        ABSENCE_TYPE(Enumerator.Type.ABSENCE_TYPE.id),
        FOLDER(Enumerator.Type.FOLDER.id),
        WORK_PACKAGE(Enumerator.Type.WORK_PACKAGE.id),
        COUNTRY(Enumerator.Type.COUNTRY.id),
        TARIFF(Enumerator.Type.TARIFF.id),
        CREDIT_CARD(Enumerator.Type.CREDIT_CARD.id),
        CURRENCY(Enumerator.Type.CURRENCY.id)
    }
}
