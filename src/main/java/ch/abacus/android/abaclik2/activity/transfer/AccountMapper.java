/*
 * Turns imported account DTOs into new, unsaved AbaCliKAccount entities and formats accounts for
 * log and warning messages. The identifying fields shared by full accounts and account links are
 * copied in one place. A link and a full account built from the same data therefore carry the same
 * identity for matching.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.AccountDto;
import ch.abacus.android.abaclik2.activity.transfer.DataImport.AccountLinkDto;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Imported accounts as entities.
 */
public class AccountMapper {

    public String describe(AbaCliKAccount account) {
        return String.format("account '%s' (%s)", account.getName(), account.getVerificationCode());
    }

    public String describe(AccountDto accountDto) {
        return String.format("account '%s' (%s)", accountDto.name, accountDto.verificationCode);
    }

    /**
     * Shared by map and mapLink, so both produce entities that AccountMatcher compares on the same
     * fields.
     */
    private void link(AccountLinkDto dto, AbaCliKAccount account) {
        account.setType(dto.type);
        account.setGlobalId(dto.globalId);
        account.setVerificationCode(dto.verificationCode);
        account.setMandant(dto.mandant);
        account.setRemoteUserId(dto.remoteUserId);
        account.setName(dto.name);
    }

    public AbaCliKAccount map(AccountDto accountDto) {
        AbaCliKAccount account = new AbaCliKAccount();
        link(accountDto, account);
        account.setBusiness(accountDto.business);
        account.setUrl(accountDto.url);
        account.setUsername(accountDto.username);
        account.setDescription(accountDto.description);
        account.setEMail(accountDto.eMail);
        return account;
    }

    /**
     * Yields an entity with only its identifying fields: enough to match against stored accounts,
     * but not a complete account.
     */
    public AbaCliKAccount mapLink(AccountLinkDto accountLinkDto) {
        AbaCliKAccount account = new AbaCliKAccount();
        link(accountLinkDto, account);
        return account;
    }
}
