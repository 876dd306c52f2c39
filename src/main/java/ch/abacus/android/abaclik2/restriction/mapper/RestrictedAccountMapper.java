package ch.abacus.android.abaclik2.restriction.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccountType;

public class RestrictedAccountMapper {

    public RestrictedAccountMapper() {
    }

    /**
     * Always builds a business account of type ABACUS; r.type and r.userPassword are not read. The
     * restriction's amid becomes the verification code.
     */
    public AbaCliKAccount makeEntity(RestrictedAccount r) {
        AbaCliKAccount e = new AbaCliKAccount();
        e.setBusiness(true);
        e.setName(r.name);
        e.setRemoteUserId(r.remoteId);
        e.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        e.setUsername(r.userName);
        e.setVerificationCode(r.amid);
        return e;
    }

    /**
     * Reverses makeEntity for the fields both types share.
     */
    public RestrictedAccount makeRestriction(AbaCliKAccount e) {
        RestrictedAccount r = new RestrictedAccount();
        r.amid = e.getVerificationCode();
        r.name = e.getName();
        r.remoteId = e.getRemoteUserId();
        r.userName = e.getUsername();
        r.userPassword = "eli";
        r.type = RestrictedAccountType.ABACUS;
        return r;
    }

}
