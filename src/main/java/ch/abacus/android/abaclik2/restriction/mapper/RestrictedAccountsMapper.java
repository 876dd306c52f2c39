/*
 * Turns a list of stored accounts into restriction DTOs, keeping only the accounts that qualify
 * and mapping each through the single-account mapper.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;

import com.google.common.collect.FluentIterable;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class RestrictedAccountsMapper {

    /**
     * Resolved from Koin when the object is built, so a RestrictedAccountMapper binding must be
     * registered first.
     */
    RestrictedAccountMapper restrictedAccountMapper = KoinJavaComponent.get(RestrictedAccountMapper.class);

    public List<RestrictedAccount> makeRestrictions(List<AbaCliKAccount> entities) {
        return FluentIterable.from(entities)
                // nur business konten vom typ abacus, keine gelöschten konten
                .filter(e -> {
                    // Runs before transform, so makeRestriction only sees qualifying accounts; an
                    // empty or fully filtered input yields an empty, immutable Guava list.
                    return e.getBusiness()
                            && !e.getDeleted()
                            && e.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
                })
                .transform(e -> restrictedAccountMapper.makeRestriction(e))
                .toList();
    }

}
