/*
 * Turns imported enumerator records into new Enumerator entities. Both the full record and the
 * short link form go through link. link copies the identifying fields and replaces the imported
 * account reference with the stored account that the account loader returns. map then adds the
 * descriptive fields that only a full record carries. The two describe methods produce the same
 * text for an entity and a record, so log and warning messages read alike.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.EnumeratorDto;
import ch.abacus.android.abaclik2.activity.transfer.DataImport.EnumeratorLinkDto;
import ch.abacus.android.abaclik2.data.Enumerator;

/**
 * Imported enumerators as entities; their accounts are the stored ones.
 */
public class EnumeratorMapper {
    AccountLoader accountLoader = get(AccountLoader.class);
    AccountMapper accountMapper = get(AccountMapper.class);

    public String describe(Enumerator enumerator) {
        return String.format("enumerator '%s' (%d)", enumerator.getLabel(), enumerator.getType());
    }

    public String describe(EnumeratorDto enumeratorDto) {
        return String.format("enumerator '%s' (%d)", enumeratorDto.label, enumeratorDto.type);
    }

    /**
     * Shared by map and mapLink because the full record type is passed where the link type is
     * expected. When the record has no account, the entity's account is left unset rather than
     * looked up.
     */
    private void link(EnumeratorLinkDto dto, Enumerator enumerator) {
        if (dto.account != null) {
            // The account from the record is first mapped to a plain entity and then resolved to
            // the stored one. The enumerator therefore points at an existing account, not a fresh
            // copy.
            enumerator.setAccount(accountLoader.requireAccount(accountMapper.mapLink(dto.account)));
        }
        enumerator.setType(dto.type);
        enumerator.setGlobalId(dto.globalId);
        enumerator.setRemoteId(dto.remoteId);
        enumerator.setLabel(dto.label);
        enumerator.setSubType(dto.subType);
    }

    public Enumerator map(EnumeratorDto enumeratorDto) {
        Enumerator enumerator = new Enumerator();
        link(enumeratorDto, enumerator);
        enumerator.setRemoteCustomId(enumeratorDto.remoteCustomId);
        enumerator.setSecondaryLabel(enumeratorDto.secondaryLabel);
        enumerator.setDescription(enumeratorDto.description);
        enumerator.setValueUnitCode(enumeratorDto.valueUnitCode);
        enumerator.setValueUnitDescriptiveName(enumeratorDto.valueUnitDescriptiveName);
        enumerator.setDeleted(enumeratorDto.deleted);
        enumerator.setReadonly(enumeratorDto.readonly);
        return enumerator;
    }

    /**
     * Gives only what link copies, for records that merely refer to an enumerator.
     */
    public Enumerator mapLink(EnumeratorLinkDto enumeratorLinkDto) {
        Enumerator enumerator = new Enumerator();
        link(enumeratorLinkDto, enumerator);
        return enumerator;
    }
}
