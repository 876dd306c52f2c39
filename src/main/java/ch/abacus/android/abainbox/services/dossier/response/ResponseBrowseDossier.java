/*
 * Server answer listing the documents of one dossier, each with storage id, document id and name.
 */
package ch.abacus.android.abainbox.services.dossier.response;

import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

public class ResponseBrowseDossier extends BaseResponse
{
    public List<DossierDocumentItem> documents;
}
