package ch.abacus.api.gen.clik.v3.client.retrofit2.api;

import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.KeyValue;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClikApi {
  /**
   * List the enumerators of a type
   * @param mandant The mandant (required)
   * @param type The type of enumerator (required)
   * @param parentId Only enumerators below this parent, e.g. the work packages of a project (optional)
   * @param dateFrom Only enumerators valid from this date on (optional)
   * @param dateTo Only enumerators valid until this date (optional)
   * @return Call&lt;List&lt;Enumerator&gt;&gt;
   */
  @GET("{mandant}/enumerations/{type}")
  Call<List<Enumerator>> listEnumerators(
    @Path("mandant") String mandant, @Path("type") EnumerationType type, @Query("parentId") String parentId, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo
  );

  /**
   * Read one enumerator
   */
  @GET("{mandant}/enumerations/{type}/{id}")
  Call<Enumerator> readEnumeratorById(
    @Path("mandant") String mandant, @Path("type") EnumerationType type, @Path("id") String id
  );

  /**
   * Read the constraints of every enumerator of a type
   * @param withSchemas Whether the entry and collection schemas are included (optional)
   */
  @GET("{mandant}/enumerations/{type}/constraints")
  Call<List<EnumeratorConstraints>> getEnumerationConstraints(
    @Path("mandant") String mandant, @Path("type") EnumerationType type, @Query("withSchemas") Boolean withSchemas
  );

  /**
   * Read the constraints of one enumerator
   * @param withSchemas Whether the entry and collection schemas are included (optional)
   */
  @GET("{mandant}/enumerations/{type}/{id}/constraints")
  Call<EnumeratorConstraints> readEnumeratorConstraintsByEnumeratorId(
    @Path("mandant") String mandant, @Path("type") EnumerationType type, @Path("id") String id, @Query("withSchemas") Boolean withSchemas
  );

  /**
   * Read one entry
   * @param collectionId The entry collection the entry belongs to (optional)
   */
  @GET("{mandant}/entries/{id}")
  Call<Entry> readEntry(
    @Path("mandant") String mandant, @Path("id") String id, @Query("collectionId") String collectionId
  );

  /**
   * List entries
   * @param collectionId Only entries of this entry collection (optional)
   * @param type Only entries of these types (optional)
   * @param status Only entries with these states (optional)
   * @param modifiedSince Only entries modified since this date and time (optional)
   */
  @GET("{mandant}/entries")
  Call<List<Entry>> listEntries(
    @Path("mandant") String mandant, @Query("collectionId") String collectionId, @Query("type") List<EntryType> type, @Query("status") List<EntryStatus> status, @Query("modifiedSince") String modifiedSince
  );

  /**
   * Create or update entries; the answer holds them as stored
   */
  @POST("{mandant}/entries")
  Call<List<Entry>> createOrUpdateEntries(
    @Path("mandant") String mandant, @Body List<Entry> entries
  );

  /**
   * Delete an entry
   * @param collectionId The entry collection the entry belongs to (optional)
   */
  @DELETE("{mandant}/entries/{id}")
  Call<Void> deleteEntryById(
    @Path("mandant") String mandant, @Path("id") String id, @Query("collectionId") String collectionId
  );

  /**
   * List entry collections
   * @param status Only collections with these states (optional)
   */
  @GET("{mandant}/collections")
  Call<List<EntryCollection>> listEntryCollections(
    @Path("mandant") String mandant, @Query("type") List<EntryCollectionType> type, @Query("status") List<String> status
  );

  /**
   * Create or update entry collections; the answer holds them as stored
   */
  @POST("{mandant}/collections")
  Call<List<EntryCollection>> createOrUpdateEntryCollections(
    @Path("mandant") String mandant, @Body List<EntryCollection> collections
  );

  /**
   * Read the settings of the mandant
   */
  @GET("{mandant}/settings")
  Call<List<KeyValue>> readSettings(
    @Path("mandant") String mandant
  );
}
