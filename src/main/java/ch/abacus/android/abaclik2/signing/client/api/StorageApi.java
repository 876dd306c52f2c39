package ch.abacus.android.abaclik2.signing.client.api;

import android.net.Uri;

import ch.abacus.android.abaclik2.signing.client.SigningApi;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.signing.client.SigningRestClient;
import ch.abacus.android.abaclik2.signing.client.model.DocumentReference;
import ch.abacus.android.abaclik2.signing.client.model.PdfContentSpecification;
import ch.abacus.android.abaclik2.signing.client.model.StorageReference;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.utils.AbaApiUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.koin.java.KoinJavaComponent;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

/**
 * Calls the /storage endpoints: upload tokens, file uploads, PDF building and persisting.
 */
public class StorageApi extends SigningApi {

    private static final String STORAGE_SERVICE_API_PATH = "/storage";
    private static final String TAG = StorageApi.class.getName();

    SigningRestClient restClient = KoinJavaComponent.get(SigningRestClient.class);


    public StorageApi() {

    }


    /**
     * Upload a file using a credentials token
     * Uploades a file for which you have valid credentials for
     *
     * @param storageReference The credentials are required to upload the file
     * @param md5Base64        MD5 checksum as Base64 String
     * @param file             The file object
     * @param type             The content type
     */
    public void uploadFile(StorageReference storageReference, String md5Base64, File file, String type) throws SigningException {
        // The credentials string from the StorageReference is used directly as the PUT target URL.
        uploadFile(storageReference.getCredentials(), md5Base64, new FileSystemResource(file), type);
    }

    /**
     * Upload a file using a credentials token
     * Uploades a file for which you have valid credentials for
     *
     * @param storageReference The credentials are required to upload the file
     * @param md5Base64        MD5 checksum as Base64 String
     * @param bytes            The file data
     * @param type             The content type
     */
    public void uploadFile(StorageReference storageReference, String md5Base64, byte[] bytes, String type) throws SigningException {
        uploadFile(storageReference.getCredentials(), md5Base64, bytes, type);
    }

    /**
     * Shared by the file and byte[] overloads. Spring picks the converter from the content type:
     * FileSystemResource goes through the resource converter and byte[] through the byte array
     * converter.
     */
    private <T> void uploadFile(String url, String md5Base64, T content, String type) throws SigningException {

        HttpHeaders headers = new HttpHeaders();
        // The server can compare this checksum against the uploaded content. It must match the md5
        // given to uploadTokenPost.
        headers.set("Content-MD5", md5Base64);
        // With no type, the converter chooses the Content-Type itself.
        if (type != null) {
            headers.set("Content-Type", type);
        }
        // setAll replaces headers with the same name, so the common headers win over those set
        // above.
        headers.setAll(AbaApiUtils.INSTANCE.getAbacusHeaders());

        HttpEntity<T> requestEntity = new HttpEntity<>(content, headers);

        AbaLog.Companion.d(TAG, "PUT " + url);
        // Retried only on 503; any other failure is thrown to the caller.
        restClient.putWithRetries(URI.create(url), requestEntity);

    }

    /**
     * Build a PDF document from a set of pages and/or a set of files
     *
     * @param pages       A list of pages
     * @param attachments A list of ids
     * @return DocumentReference
     */
    public DocumentReference buildPdfPost(String userId, List<String> pages, List<String> attachments) throws SigningException {
        // create path and map variables
        String basePath = getBaseUrl() + STORAGE_SERVICE_API_PATH + "/build_pdf";
        // Pages and attachments are passed on unchecked, including null or empty lists.
        PdfContentSpecification pdfContentSpecification = new PdfContentSpecification();

        pdfContentSpecification.setPages(pages);

        pdfContentSpecification.setAttachments(attachments);
        String fullPath = basePath;
        AbaLog.Companion.d(TAG, "POST " + fullPath);
        AbaLog.Companion.d(TAG, "< " + pdfContentSpecification);
        // The user id is sent as a header, and the specification is serialised by Gson.
        DocumentReference responseObject = restClient.postForObjectWithRetries(userId, fullPath, pdfContentSpecification, PdfContentSpecification.class, DocumentReference.class);
        AbaLog.Companion.d(TAG, "> " + responseObject);
        return responseObject;

    }

    /**
     * Deleting documents is not supported; always returns null.
     *
     * @param id Ids of the documents
     * @return null
     */
    public DocumentReference deleteIds(String[] id) throws SigningException {
        // The ids are ignored and no request is sent.
        return null;
    }

    /**
     * Persist a document on external storage
     *
     * @param id Id of the document to persist
     * @return StorageReference
     */
    public StorageReference persistPost(String userId, String id) throws SigningException {
        // create path and map variables
        String basePath = getBaseUrl() + STORAGE_SERVICE_API_PATH + "/persist";
        // The id is required; userId is not checked here.
        if (id == null) {
            throw new SigningException("Missing the required parameter 'id' when calling persistPost");
        }
        // The id is percent-escaped before it goes into the query string.
        String fullPath = basePath + "?" + "id=" + Uri.encode(id);
        AbaLog.Companion.d(TAG, "POST " + fullPath);
        StorageReference responseObject = restClient.postForObjectWithRetries(userId, fullPath, "", String.class, StorageReference.class);
        AbaLog.Companion.d(TAG, "> " + responseObject);
        return responseObject;

    }

    /**
     * Request a credentials for uploading a file to the storage
     *
     * @param md5Base64    MD5 checksum as Base64 String
     * @param fileMimeType Content-Type as MIME type
     * @param originalName The original file name
     * @return StorageReference
     */
    public StorageReference uploadTokenPost(String userId, String md5Base64, String fileMimeType, String originalName) throws SigningException {
        // create path and map variables

        String basePath = getBaseUrl() + STORAGE_SERVICE_API_PATH + "/upload_token";
        // Only md5Base64 and fileMimeType are required; originalName is not checked.
        if (md5Base64 == null) {
            throw new SigningException("Missing the required parameter 'md5Base64' when calling uploadTokenPost");
        }

        // verify required params are set
        if (fileMimeType == null) {
            throw new SigningException("Missing the required parameter 'fileMimeType' when calling uploadTokenPost");
        }

        // Base64 can contain '+', '/' and '='. Uri.encode escapes them, so for example "ab+c=" is
        // sent as "ab%2Bc%3D".
        String fullPath = basePath + "?" + "md5sum=" + Uri.encode(md5Base64)
                + "&" + "mime=" + Uri.encode(fileMimeType)
                + "&" + "name=" + Uri.encode(originalName == null ? "" : originalName);
        AbaLog.Companion.d(TAG, "POST " + fullPath);
        StorageReference storageReference = restClient.postForObjectWithRetries(userId, fullPath, "", String.class, StorageReference.class);
        AbaLog.Companion.d(TAG, "> " + storageReference);
        return storageReference;
    }
}
