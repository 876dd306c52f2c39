/*
 * Base for sync handlers that call a REST API through Retrofit: subclasses implement onPerformSync
 * and build on the helpers here. queryAccessToken asks AbaOAuth for a token, using the account URL
 * and mandant from the sync params and the account manager taken from Koin. execute runs one
 * blocking call inside an "http" step of the ExecutionContext and logs its status. addError turns
 * a failed response into a readable error message, parsing the body as problem details with the
 * shared ObjectMapper.
 */
package ch.abacus.android.abaclik2.api;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadConfigurationsHandler;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ProblemDetails;
import ch.abacus.auth.oauth2.OAuthException;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;
import java.util.TreeMap;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Response;

@Config(dependencies = {
        @Dependency(value = AbaClikDownloadConfigurationsHandler.class)
})
@RequireClass(access = Accessibility.PUBLIC)
@RequireConstructor(access = Accessibility.PUBLIC)
public abstract class RestSyncHandler extends SyncHandler {

    private final static String TAG = "ch.abacus.android.abaclik2.api.RestSyncHandler";        // for LogCat messages
    // Shared by all handlers; the static block makes it leave out null properties when it writes
    // JSON.
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }

    // Resolved from Koin when the handler is built, so Koin must already be started before any
    // subclass is created.
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    public abstract void onPerformSync( Context context, SyncHandler.Params params, SyncResult syncResult, ExecutionContext exeCtx ) throws Exception;

    protected String queryAccessToken( Context context, Params params, AbaOAuth.TokenQueryMode mode ) throws AccountNotFoundException, OAuthException {
        // URI.create throws an unchecked exception if the account URL is not valid URI syntax.
        return AbaOAuth.queryAccessToken(context, accountManager, params.systemAccount, URI.create(params.abaclikAccount.getUrl()), params.abaclikAccount.getMandant(), null, mode, params.settings);
    }

    // True when b has no value for the key or both maps hold equal values; for example a={x:1},
    // b={} gives true, while a={}, b={x:1} gives false.
    protected static boolean nullInBOrEqual(TreeMap<String,String> a, TreeMap<String,String> b, String key ) {
        String valueB = b.get(key);
        String valueA = a.get(key);
        return valueB == null || Objects.equals(valueA, valueB);
    }


    protected static <T> Response<T> execute( ExecutionContext ctx, Call<T> call ) throws Exception {
        // Non-2xx responses are returned, not thrown; they are only logged at ERROR level, so
        // callers must check isSuccessful themselves.
        ctx.beginStep("http");
        try {
            Response<T> response = call.execute();
            ctx.log(response.isSuccessful() ? LogMessage.Level.VERBOSE : LogMessage.Level.ERROR, "response status: " + response.code());
            return response;
        }
        finally {
            // Runs even when execute throws, so every beginStep is matched by an end.
            ctx.endStepAt();
        }
    }

    public static <T> void addError( ExecutionContext context, String message, Response<T> response ) throws IOException {
        String errorBodyString = null;
        if ( response.errorBody() != null ) {
            // Consumes the one-shot error body, so the response's error body cannot be read again
            // after this call.
            errorBodyString = response.errorBody().string();
        }

        StringBuilder bld = new StringBuilder();
        if ( message != null ) bld.append(message);

        // For example, message "upload failed", code 404 and reason "Not Found" give "upload
        // failed: HTTP 404 Not Found"; a null message gives a text starting with ": HTTP".
        bld.append(": HTTP ");
        bld.append(response.code());
        if ( response.message() != null )
            bld.append(" ").append(response.message() );

        if ( errorBodyString != null ) {
            try {
                ProblemDetails problem = OBJECT_MAPPER.readValue(errorBodyString, ProblemDetails.class);
                if ( problem != null ) {
                    if ( bld.length() > 0 )
                        bld.append("\n");

                    bld.append(" problem details: ");
                    if ( problem.getType() != null ) bld.append("\n    type: ").append(problem.getType());
                    if ( problem.getStatus() != null ) bld.append("\n    status: ").append(problem.getStatus());
                    if ( problem.getInstance() != null ) bld.append("\n    instance: ").append(problem.getInstance());
                    if ( problem.getTitle() != null ) bld.append("\n    title: ").append(problem.getTitle());
                    if ( problem.getDetail() != null ) bld.append("\n    detail: ").append(problem.getDetail());
                }
            }
            catch ( IOException e ) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "failed to deserialize the response body", e);
                bld.append("\n body: ").append(errorBodyString);
            }
            catch ( Exception e ) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "failed to deserialize the response body", e);
            }
        }

        // The error is recorded on the context, not thrown; the caller decides whether the sync
        // goes on.
        context.addError(bld.toString());
    }
}
