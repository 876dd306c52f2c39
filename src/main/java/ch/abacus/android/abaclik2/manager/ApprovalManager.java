/*
 * Chooses icons and display labels for approvals and approval attachments. Every label path ends
 * in the four-argument getApprovalLabel: a numeric type code, turned into text, is looked up as an
 * absence-type enumerator of the account, and the built-in type's label is used when there is no
 * code or no matching enumerator.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;

import org.koin.java.KoinJavaComponent;

public class ApprovalManager {

    EnumeratorManager enumeratorManager = KoinJavaComponent.get(EnumeratorManager.class);

    @Nullable
    public Integer getApprovalIconResource(Approval approval) {
        // There is no icon (null) when the approval type text is null or empty; otherwise the icon
        // follows the built-in type, not the type code.
        return !TextUtils.isEmpty(approval.getApprovalType())
                ? Resources.getAbsenceTypeIcon(approval.getApprovalBuiltInType())
                : null;
    }

    public String getApprovalLabel(Context context, AbaCliKAccount account, Approval approval) {
        Long approvalTypeCode = approval.getApprovalTypeCode();
        return getApprovalLabel(context, account, approvalTypeCode != null ? approvalTypeCode.toString() : null, approval.getApprovalBuiltInType());
    }

    public String getApprovalLabel(Context context, AbaCliKAccount account, ApprovalAttachment approval) {
        Long approvalTypeCode = approval.approvalTypeCode;
        String typeCode = (approvalTypeCode == null) ? null : approvalTypeCode.toString();
        // The built-in type gives the fallback label when there is no type code or no enumerator
        // matches it.
        Approval.BuiltInType builtInType = Approval.getApprovalBuiltInType(approval.approvalType);
        return getApprovalLabel(context, account, typeCode, builtInType);
    }

    public String getApprovalLabel(Context context, AbaCliKAccount account, String typeCode, Approval.BuiltInType builtInType) {
        // account must be non-null whenever typeCode is set, because its id is read for the
        // lookup.
        Enumerator enumerator = typeCode != null
                ? enumeratorManager.loadByRemoteId(account.getId(), typeCode, Enumerator.Type.ABSENCE_TYPE)
                : null;
        if (enumerator != null) {
            return enumerator.getLabel();
        } else {
            return Resources.getAbsenceTypeLabel(context, builtInType);
        }
    }


}
