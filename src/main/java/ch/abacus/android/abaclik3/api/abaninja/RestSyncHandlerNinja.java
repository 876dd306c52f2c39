/*
 * Abstract base for sync handlers that talk to a REST client over Retrofit. The constructor pulls
 * the Context and ApiHelper from Koin. Subclasses implement onPerformSync, obtain a NinjaClient
 * for the params' account through getClikApi, and run each call through execute, which wraps it in
 * an "http" step and logs the status. On a failed response they can call addError, which turns the
 * HTTP code, message and any problem-details body into one error on the execution context.
 */
package ch.abacus.android.abaclik3.api.abaninja;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ProblemDetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Response;

public abstract class RestSyncHandlerNinja extends SyncHandler {

	private static final String TAG = RestSyncHandlerNinja.class.getName();
	/**
	 * Shared by every handler; configured once to leave null properties out when serializing.
	 */
	public static final com.fasterxml.jackson.databind.ObjectMapper OBJECT_MAPPER = new com.fasterxml.jackson.databind.ObjectMapper();
	static {
		OBJECT_MAPPER.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
	}
	public Context context;
	ApiHelper apiHelper;

	public abstract void onPerformSync(Context context, Params params, SyncResult syncResult, ExecutionContext executionContext) throws Exception;

	protected NinjaClient getClikApi(Params params) throws Exception  {
		return apiHelper.getAPIClient(params.abaclikAccount, NinjaClient.class);
	}


	/**
	 * Koin must already hold a Context and an ApiHelper, or construction fails.
	 */
	public RestSyncHandlerNinja () {
		context = KoinJavaComponent.get(Context.class);
		apiHelper = KoinJavaComponent.get(ApiHelper.class);
	}


	/**
	 * The step is ended in finally even when the call throws; unsuccessful responses are logged at
	 * error level and returned, not thrown, so callers must check isSuccessful themselves.
	 */
	protected static <T> Response<T> execute(ExecutionContext executionContext, Call<T> call) throws Exception {
		Response<T> response;
		executionContext.beginStep("http");
		try {
			response = call.execute();
			executionContext.log(response.isSuccessful() ? LogMessage.Level.VERBOSE : LogMessage.Level.ERROR, "response status: " + response.code());
		}
		finally {
			executionContext.endStepAt();
		}
		return response;
	}


	public static <T> void addError(ExecutionContext executionContext , String message, Response<T> response) throws IOException {

		String errorBody = null;

		// string() consumes the response body, so it is read once here and reused below.
		if (response.errorBody() != null) {
			errorBody = response.errorBody().string();
		}

		StringBuilder logMessage = new StringBuilder();

		if (message != null) {
			logMessage.append(message);
		}

		// Gives e.g. "Upload failed: HTTP 404 Not Found"; with a null message it starts with ":
		// HTTP".
		logMessage.append(": HTTP ").append(response.code());
		if (response.message() != null) {
			logMessage.append(" ").append(response.message());
		}
		if (errorBody != null) {
			try {
				ProblemDetails problemDetails = OBJECT_MAPPER.readValue(errorBody, ProblemDetails.class);
				if (problemDetails != null) {
					// The builder always holds at least the HTTP code here, so the newline is
					// always added.
					if (logMessage.length() > 0) {
						logMessage.append("\n");
					}
					logMessage.append(" problem details: ");
					if (problemDetails.getType() != null) {
						logMessage.append("\n    type: ").append(problemDetails.getType());
					}
					if (problemDetails.getStatus() != null) {
						logMessage.append("\n    status: ").append(problemDetails.getStatus());
					}
					if (problemDetails.getInstance() != null) {
						logMessage.append("\n    instance: ").append(problemDetails.getInstance());
					}
					if (problemDetails.getTitle() != null) {
						logMessage.append("\n    title: ").append(problemDetails.getTitle());
					}
					if (problemDetails.getDetail() != null) {
						logMessage.append("\n    detail: ").append(problemDetails.getDetail());
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
				AbaLog.Companion.e(TAG, "failed to deserialize the response body", e);
			}
		}
		executionContext.addError(logMessage.toString());
	}
}
