/*
 * Serves as the base for v4 REST sync handlers, built on the generated Retrofit client. It shares
 * a Jackson mapper that leaves out null properties and a Gson taken from the generated JSON
 * helper. Context and ApiHelper come from Koin. Subclasses call getClikApi to get a ClikApi client
 * for the account in the sync params.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.base;

import android.content.Context;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v4.client.retrofit2.handler.JSON;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import org.koin.java.KoinJavaComponent;

/**
 * Uses generated Retrofit2 client of v4
 */
public abstract class RestSyncHandlerV4 extends RestSyncHandler {

    private static final String TAG = RestSyncHandlerV4.class.getName();

    public static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
        // Being static, this one NON_NULL mapper is shared by every handler instance and subclass.
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }

    // properties
    protected Context context = KoinJavaComponent.get(Context.class);
    protected final Gson apiGson = JSON.createGson().create();

    //dependencies
    ApiHelper apiHelper = KoinJavaComponent.get(ApiHelper.class);

    /**
     * A client is requested from ApiHelper on each call for params.abaclikAccount, so each sync
     * talks to the API as the account it runs for.
     */
    protected ClikApi getClikApi(ExecutionContext executionContext, SyncHandler.Params params) throws Exception {
        return apiHelper.getAPIClient(params.abaclikAccount, ClikApi.class);
    }
}
