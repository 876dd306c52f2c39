/*
 * Builds a Restrictions from the store's accounts and passes it to the inherited apply. This
 * happens once during construction and again on each restrictions-changed broadcast. The store is
 * assigned before the receiver is registered and before the first apply, since both paths read it
 * through getRestrictions.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;

/**
 * Applies the managed configuration of the {@link RestrictionStore} when it is created and each
 * time the restrictions change (ACTION_APPLICATION_RESTRICTIONS_CHANGED).
 */
public class RestrictionProcessorV21 extends AbstractRestrictionProcessor
{
    private final RestrictionStore restrictionStore;

    public RestrictionProcessorV21(final AbaCliKAccountManager accountManager, final Context context, final RestrictedAccountMapper restrictedAccountMapper, final RestrictionStore restrictionStore)
    {
        super(accountManager, restrictedAccountMapper);
        this.restrictionStore = restrictionStore;

        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Each broadcast reads the store again instead of taking values from the intent.
                apply(getRestrictions());
            }
        }, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // Applied once right away, so the configuration already in place takes effect without
        // waiting for a change.
        apply(getRestrictions());
    }

    /**
     * The current restrictions of the store.
     */
    public Restrictions getRestrictions()
    {
        // Only accounts is set here; the other fields of the new Restrictions are left as
        // constructed.
        final Restrictions restrictions = new Restrictions();
        restrictions.accounts = restrictionStore.getAccounts();
        return restrictions;
    }
}
