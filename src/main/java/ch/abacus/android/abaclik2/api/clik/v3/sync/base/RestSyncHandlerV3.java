/*
 * Base class for version-3 sync handlers that supplies shared pieces: a Jackson ObjectMapper, a
 * Gson built from the generated client's JSON helper, a Context and an ApiHelper taken from Koin,
 * and getClikApi to obtain a ClikApi client for the sync's account.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.base;

import android.content.Context;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.JSON;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import org.koin.java.KoinJavaComponent;

public abstract class RestSyncHandlerV3 extends RestSyncHandler {
    private static final String TAG = RestSyncHandlerV3.class.getName();

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static {
        // Serialization with this mapper leaves out properties whose value is null.
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }

    protected Context context = KoinJavaComponent.get(Context.class);
    protected final Gson apiGson = JSON.createGson().create();

    ApiHelper apiHelper = KoinJavaComponent.get(ApiHelper.class);

    protected ClikApi getClikApi(ExecutionContext executionContext, SyncHandler.Params params) throws Exception {
        // The client is chosen by params.abaclikAccount alone; executionContext is not used here.
        return apiHelper.getAPIClient(params.abaclikAccount, ClikApi.class);
    }
}
