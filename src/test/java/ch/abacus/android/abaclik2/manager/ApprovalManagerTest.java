/*
 * An absence type enumerator with remote id "12" is stored for only one of two accounts. The tests
 * then check that an approval with type code 12 is labelled by that enumerator only in its own
 * account. In the other account, or when the code is null, the label falls back to the built-in
 * vacation string. The second test checks the same fallback for an inbox ApprovalAttachment whose
 * account has no absence types at all.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/**
 * The label of an approval: the account's absence type with the approval's type code, else the built-in kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalManagerTest {

    @Test
    public void labelsAnApprovalByTheAbsenceTypeOfItsAccount() {
        Context context = ApplicationProvider.getApplicationContext();
        DaoSession session = KoinJavaComponent.get(DaoSession.class);
        AbaCliKAccount account = new AbaCliKAccount();
        session.insert(account);
        AbaCliKAccount other = new AbaCliKAccount();
        session.insert(other);
        Enumerator parental = new Enumerator();
        parental.setTypeEnum(Enumerator.Type.ABSENCE_TYPE);
        // The remote id is the string "12", while the approval's type code is the number 12, so
        // the match works across these two forms.
        parental.setRemoteId("12");
        parental.setLabel("Parental leave");
        parental.setAccount(account);
        session.insert(parental);

        Approval approval = new Approval();
        approval.setApprovalType("Vacation");
        approval.setApprovalTypeCode(12L);
        ApprovalManager manager = KoinJavaComponent.get(ApprovalManager.class);
        assertEquals("Parental leave", manager.getApprovalLabel(context, account, approval));
        // The other account has no absence type with code 12, so the label falls back to the
        // built-in string for the approval type "Vacation".
        assertEquals(context.getString(ch.abacus.android.abaclik2.R.string.absence_type_vacation),
                manager.getApprovalLabel(context, other, approval));
        // Without a code, even the account that has a matching absence type gets the built-in
        // label.
        approval.setApprovalTypeCode(null);
        assertEquals(context.getString(ch.abacus.android.abaclik2.R.string.absence_type_vacation),
                manager.getApprovalLabel(context, account, approval));
    }

    /** The absence to approve in an inbox task: its kind when its account has no absence type of its code. */
    @Test
    public void labelsAnApprovalAttachmentByItsKindWhenItsCodeIsUnknown() {
        Context context = ApplicationProvider.getApplicationContext();
        AbaCliKAccount account = new AbaCliKAccount();
        KoinJavaComponent.get(DaoSession.class).insert(account);
        // The attachment sets its public fields directly, and this account has no enumerators at
        // all.
        ApprovalAttachment approval = new ApprovalAttachment();
        approval.approvalType = "Vacation";
        approval.approvalTypeCode = 12L;
        assertEquals(context.getString(ch.abacus.android.abaclik2.R.string.absence_type_vacation),
                KoinJavaComponent.get(ApprovalManager.class).getApprovalLabel(context, account, approval));
    }
}
