/*
 * Requests a timestamp for a document from the signing service by posting to the base URL plus
 * /signing/timestamp through the shared retrying REST client.
 */
package ch.abacus.android.abaclik2.signing.client.api;

import android.net.Uri;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;
import ch.abacus.android.abaclik2.signing.client.model.DocumentReference;
import ch.abacus.android.abaclik3.base.AbaLog;

import org.koin.java.KoinJavaComponent;

public class SignatureApi extends SigningApi {

    private static final String SIGNING_SERVICE_API_PATH = "/signing";
    private static final String TAG = SignatureApi.class.getName();

    SigningRestClient restClient = KoinJavaComponent.get(SigningRestClient.class);

    public SignatureApi() {
        super();
    }

    /**
     * Get a timestamp
     *
     * @return DocumentReference
     */
    public DocumentReference timestampPost(String userId, String id) throws SigningException {
        // create path and map variables
        String basePath = getBaseUrl() + SIGNING_SERVICE_API_PATH + "/timestamp";
        // A null id is rejected before any request is made.
        if (id == null) {
            throw new SigningException("Missing the required parameter 'id' when calling timestampPost");
        }
        // Uri.encode percent-encodes the id, so id "a b" becomes ...?id=a%20b.
        String fullPath = basePath + "?" + "id=" + Uri.encode(id);
        AbaLog.Companion.d(TAG, "POST " + fullPath);
        // The empty string is the request body. The call retries 503 responses and returns null if
        // every attempt yields no body.
        DocumentReference responseObject = restClient.postForObjectWithRetries(userId, fullPath, "", String.class, DocumentReference.class);
        AbaLog.Companion.d(TAG, "> " + responseObject);
        return responseObject;
    }
}
