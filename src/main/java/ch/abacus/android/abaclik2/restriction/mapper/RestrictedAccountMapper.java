/*
 * Converts between stored AbaCliK accounts and restriction DTOs, in both directions. Only name,
 * remote id, username and the verification code carry over; business flag, account type and
 * password are fixed values.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccountType;

public class RestrictedAccountMapper {

    public RestrictedAccountMapper() {
    }

    /**
     * Always builds a business account of type ABACUS; restrictedAccount.type and userPassword are
     * not read. The restriction's amid becomes the verification code.
     */
    public AbaCliKAccount makeEntity(RestrictedAccount restrictedAccount) {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setBusiness(true);
        account.setName(restrictedAccount.name);
        account.setRemoteUserId(restrictedAccount.remoteId);
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        account.setUsername(restrictedAccount.userName);
        account.setVerificationCode(restrictedAccount.amid);
        return account;
    }

    /**
     * The account's verification code becomes amid, the reverse of makeEntity, so an entity built
     * from this restriction gets the same code back.
     */
    public RestrictedAccount makeRestriction(AbaCliKAccount account) {
        RestrictedAccount restrictedAccount = new RestrictedAccount();
        restrictedAccount.amid = account.getVerificationCode();
        restrictedAccount.name = account.getName();
        restrictedAccount.remoteId = account.getRemoteUserId();
        restrictedAccount.userName = account.getUsername();
        // Every restriction gets the same constant password string and type ABACUS, whatever the
        // account holds.
        restrictedAccount.userPassword = "eli";
        restrictedAccount.type = RestrictedAccountType.ABACUS;
        return restrictedAccount;
    }

}
