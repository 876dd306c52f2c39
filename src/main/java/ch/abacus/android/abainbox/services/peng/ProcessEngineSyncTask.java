/*
 * Runs process-engine operations on the server for one account and turns each reply into an event.
 * execute picks one of four paths from the action and operation extras: a start that returns load
 * output, a start that returns a report file, a plain start, or continuing an existing instance
 * with a continue action and form data. Load output and report file paths are cached per process
 * definition, so a call without a fresh result falls back to the last cached value and marks the
 * event as coming from the cache. Instances whose status is waiting are saved locally, and their
 * continue resource is downloaded and attached.
 */
package ch.abacus.android.abainbox.services.peng;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.events.ProcessOperationReportEvent;
import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.response.ResponseStartDeviceProcess;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessReportFileStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.ProcessStatus;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class ProcessEngineSyncTask extends BaseSyncTask<BaseAccountEvent> {
	private static final String NAME = "ProcessEngineSyncTask";

	/**
	 * Action values for the "Action" extra; the simple class name is the prefix of each, for
	 * example "ProcessEngineSyncTask.startProcess".
	 */
	public static final String ACTION_START_PROCESS = ProcessEngineSyncTask.class.getSimpleName() + ".startProcess";
	public static final String ACTION_CONTINUE_PROCESS = ProcessEngineSyncTask.class.getSimpleName() + ".continueProcess";

	/**
	 * Extra keys carry the same class-name prefix, so each reads as "ProcessEngineSyncTask."
	 * followed by its own name.
	 */
	public static final String EXTRA_PROCESS_DEFINITION_SERVER_ID = ProcessEngineSyncTask.class.getSimpleName() + ".processDefinitionServerId";
	public static final String EXTRA_PROCESS_INSTANCE_SERVER_ID = ProcessEngineSyncTask.class.getSimpleName() + ".processInstanceServerId";
	public static final String EXTRA_DATARECORD = ProcessEngineSyncTask.class.getSimpleName() + ".dataRecord";
	public static final String EXTRA_INPUT_VARIABLES = ProcessEngineSyncTask.class.getSimpleName() + ".inputVariables";
	public static final String EXTRA_CONTINUE_ACTION = ProcessEngineSyncTask.class.getSimpleName() + ".continueAction";
	public static final String EXTRA_FORM_DATA = ProcessEngineSyncTask.class.getSimpleName() + ".formData";
	public static final String EXTRA_OPERATION = ProcessEngineSyncTask.class.getSimpleName() + ".operation";
	public static final String EXTRA_CONTEXT = ProcessEngineSyncTask.class.getSimpleName() + ".context";
	public static final String EXTRA_PROCESS_INSTANCE_ID = ProcessEngineSyncTask.class.getSimpleName() + ".processInstanceId";

	CommunicationUtil m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
	Gson m_Gson = KoinJavaComponent.get(Gson.class);
	ProcessDefinitionStore m_ProcessDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);
	ProcessInstanceStore m_ProcessInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);
	ProcessReportFileStore m_ProcessReportFileStore = KoinJavaComponent.get(ProcessReportFileStore.class);
	/**
	 * The cached process data is keyed here by account and definition server ID. For load
	 * operations it holds the output as JSON, and for report operations the absolute path of the
	 * report file, both as UTF-8 bytes.
	 */
	CachedProcessDataStore m_CachedProcessDataStore = KoinJavaComponent.get(CachedProcessDataStore.class);

	public ProcessEngineSyncTask(Context context, Bundle extras) {
		super(context, extras);
	}

	@Override
	public BaseAccountEvent execute(TaskCallbacks taskCallbacks) throws Exception {
		super.execute(taskCallbacks);

		Bundle extras = getExtras();

		String action = extras.getString("Action");
		String accountName = extras.getString("AccountName");
		CommunicationState communicationState = initCommunication();
		// The account used for store lookups and for the event's account name is resolved from the
		// AccountName extra.
		AbaCliKAccount abaClikAccount = m_AbaClikAccountManager.loadBySystemAccountName(accountName);
		String operation = extras.getString(EXTRA_OPERATION);
		String processDefinitionServerId = extras.getString(EXTRA_PROCESS_DEFINITION_SERVER_ID);
		String processInstanceServerId = extras.getString(EXTRA_PROCESS_INSTANCE_SERVER_ID);
		String continueAction = extras.getString(EXTRA_CONTINUE_ACTION);
		// The data record and form data are read for every action, and each path uses only the one
		// it needs; either may be null.
		ProcessDataRecord dataRecord = (ProcessDataRecord) extras.getSerializable(EXTRA_DATARECORD);
		ProcessFormData formData = (ProcessFormData) extras.getSerializable(EXTRA_FORM_DATA);

		if (ACTION_START_PROCESS.equals(action)) {

			// Under the start action the operation extra chooses the variant; any value other than
			// the load and report constants, including null, starts a plain process.
			if(Constants.OPERATION_LOAD.equals(operation)) {
				return startProcessWithLoad(communicationState, abaClikAccount, processDefinitionServerId, dataRecord);
			} else if(Constants.OPERATION_REPORT.equals(operation)) {
				return startProcessWithReport(communicationState, abaClikAccount, processDefinitionServerId);
			} else {
				return startProcess(communicationState, abaClikAccount, processDefinitionServerId);
			}

		} else if (ACTION_CONTINUE_PROCESS.equals(action)) {

			return continueProcess(communicationState, abaClikAccount, processInstanceServerId, continueAction, formData);

		} else {
			// An unknown or missing action fails only after communication has been initialised and
			// all extras have been read.
			throw new RuntimeException("invalid action: " + action);
		}


	}

	/**
	 * Starts a device process with the load operation and returns its output. When the server
	 * sends no output, it falls back to the output cached for the same definition.
	 */
	private ProcessOperationLoadEvent startProcessWithLoad(
			CommunicationState communicationState,
			AbaCliKAccount abaClikAccount,
			String processDefinitionServerId,
			ProcessDataRecord dataRecord) throws Exception {

		ProcessOperationLoadEvent result = new ProcessOperationLoadEvent();
		// startTime records when handling began, before any store or server access.
		result.startTime = System.currentTimeMillis();
		result.accountName = abaClikAccount.getAndroidAccountId();

		ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadByServerId(abaClikAccount, processDefinitionServerId);
		if(processDefinition == null) {
			// Returns early, so the cache fallback below, which needs the definition's server ID,
			// is never reached without a definition.
			result.error = "Processdefinition not found";
			return result;
		} else {
			result.definitionId = processDefinition.getIdOnServer();

			Pair<HttpHeaders, ResponseStartDeviceProcess> response = callServer(communicationState, m_RequestBuilder.buildStartDeviceProcess(communicationState.session.id, abaClikAccount.getMandant(), processDefinition, Constants.OPERATION_LOAD, dataRecord), ResponseStartDeviceProcess.class);

			ResponseStartDeviceProcess responseStartDeviceProcess = response.second;
			result.instanceId = responseStartDeviceProcess.id;
			result.error = responseStartDeviceProcess.last_error;
			// ProcessStatus.valueOf needs the status string to match a constant name exactly; a
			// null or unknown status throws an exception instead of producing an event.
			result.status = ProcessStatus.valueOf(responseStartDeviceProcess.status);
			DeviceProcessOutput output = responseStartDeviceProcess.output;
			if(output != null) {
				result.output = output;
				// Fresh output is serialised to JSON and stored with the current time, replacing
				// the previously cached output for this definition.
				m_CachedProcessDataStore.replace(communicationState.abaclikAccount, processDefinition.getIdOnServer(), new Date(), m_Gson.toJson(result.output).getBytes(StandardCharsets.UTF_8));
			}
		}

		// Reached only with a definition. When the reply had no output, the last cached JSON is
		// deserialised and the event records when it was cached. Without a cache entry, output
		// stays null.
		if(result.output == null) {
			CachedProcessData cached = m_CachedProcessDataStore.load(abaClikAccount, processDefinition.getIdOnServer());
			if(cached != null) {
				result.dataFromCache = true;
				result.cachedAt = cached.getLastRefresh();
				result.output = m_Gson.fromJson(new String(cached.getData(), StandardCharsets.UTF_8), DeviceProcessOutput.class);
			}
		}
		return result;
	}

	/**
	 * Starts a device process with the report operation. The server answers either with report
	 * bytes or with a JSON body, and the content type tells the two apart.
	 */
	private ProcessOperationReportEvent startProcessWithReport(
			CommunicationState communicationState,
			AbaCliKAccount abaClikAccount,
			String processDefinitionServerId) throws Exception {

		ProcessOperationReportEvent result = new ProcessOperationReportEvent();
		result.startTime = System.currentTimeMillis();
		result.accountName = abaClikAccount.getAndroidAccountId();

		ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadByServerId(abaClikAccount, processDefinitionServerId);
		if(processDefinition == null) {
			result.error = "Processdefinition not found";
			return result;
		} else {
			result.definitionId = processDefinition.getIdOnServer();

			Pair<HttpHeaders, byte[]> response = callServer(communicationState, m_RequestBuilder.buildStartDeviceProcess(communicationState.session.id, abaClikAccount.getMandant(), processDefinition, Constants.OPERATION_REPORT, null), byte[].class);

			HttpHeaders responseHeaders = response.first;
			byte[] responseData = response.second;

			boolean isJson = false;
			MediaType contentType = responseHeaders.getContentType();

			// Only the type and subtype are compared, ignoring case, so a content type with
			// parameters such as a charset still counts as JSON.
			if(contentType != null && MediaType.APPLICATION_JSON.getType().equalsIgnoreCase(contentType.getType()) && MediaType.APPLICATION_JSON.getSubtype().equalsIgnoreCase(contentType.getSubtype())) {
				isJson = true;
			}

			if(isJson) {
				// A JSON body always means no report: the server's last_error is passed on when
				// present, and a generic message is set otherwise.
				String json = new String(response.second);
				ResponseStartDeviceProcess responseStartDeviceProcess = m_Gson.fromJson(json, ResponseStartDeviceProcess.class);
				if (responseStartDeviceProcess != null && responseStartDeviceProcess.last_error != null) {
					result.error = responseStartDeviceProcess.last_error;
				} else {
					result.error = "Server did not return a report";
				}
			} else {
				if(responseData == null || responseData.length == 0) {
					result.error = "Server did not return a report";
				} else {
					// The report cache entry holds the absolute path of the previous report file,
					// so that file is deleted before the new one takes its place in the cache.
					CachedProcessData cached = m_CachedProcessDataStore.load(communicationState.abaclikAccount, processDefinition.getIdOnServer());
					if(cached != null && cached.getData() != null && cached.getData().length > 0) {
						m_ProcessReportFileStore.delete(communicationState.abaclikAccount, new String(cached.getData(), StandardCharsets.UTF_8));
					}
					File reportFile = m_ProcessReportFileStore.storeData(communicationState.abaclikAccount, response.second);
					// The new file's absolute path, as UTF-8 bytes, replaces the cache entry with
					// the current time.
					m_CachedProcessDataStore.replace(communicationState.abaclikAccount, processDefinition.getIdOnServer(), new Date(), reportFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
					result.reportFile = reportFile;
				}
			}
		}

		// Every path without a fresh report, including JSON replies and empty bodies, falls back
		// to the cached path. The File is built from that path whether or not the file still
		// exists on disk.
		if(result.reportFile == null) {
			CachedProcessData cached = m_CachedProcessDataStore.load(abaClikAccount, processDefinition.getIdOnServer());
			if(cached != null) {
				result.dataFromCache = true;
				result.cachedAt = cached.getLastRefresh();
				String absolutePath = new String(cached.getData(), StandardCharsets.UTF_8);
				result.reportFile = new File(absolutePath);
			}
		}
		return result;
	}

	/**
	 * Starts a process without an operation and records the new instance's ID, status and error. A
	 * waiting instance is also stored locally together with its downloaded continue resource.
	 */
	private ProcessExecutionEvent startProcess(
			CommunicationState communicationState,
			AbaCliKAccount abaClikAccount,
			String processDefinitionServerId) throws Exception {

		ProcessExecutionEvent result = new ProcessExecutionEvent();
		result.startTime = System.currentTimeMillis();
		result.accountName = abaClikAccount.getAndroidAccountId();

		ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadByServerId(abaClikAccount, processDefinitionServerId);
		if(processDefinition == null) {
			// Without a definition no server call is made, and the event carries only the error,
			// start time and account name.
			result.error = "Processdefinition not found";
		} else {
			result.definitionId = processDefinition.getIdOnServer();

			Pair<HttpHeaders, ProcessInstanceItem> response = callServer(communicationState, m_RequestBuilder.buildStartProcess(communicationState.session.id, abaClikAccount.getMandant(), processDefinition, null), ProcessInstanceItem.class);

			ProcessInstanceItem processInstanceItem = response.second;
			result.instanceId = processInstanceItem.id;
			result.error = processInstanceItem.last_error;
			result.status = ProcessStatus.valueOf(processInstanceItem.status);

			// Only waiting instances are saved. The single server item is wrapped in a list
			// because saveServerItems takes one, and the first saved instance supplies the IDs for
			// the resource download.
			if(result.status.isWaiting()) {
				List<ProcessInstanceItem> serverItems = new ArrayList<ProcessInstanceItem>();
				serverItems.add(processInstanceItem);
				List<ProcessInstance> processInstances = m_ProcessInstanceStore.saveServerItems(abaClikAccount, serverItems);
				// If saving yields no instance, the resource download is skipped and the event is
				// still returned without an error for it.
				if(processInstances.size() > 0) {
					ProcessInstance processInstance = processInstances.get(0);

					// The resource request combines the communication state's account mandant with
					// the saved instance's storage mandant, server ID, continue ID and continue
					// resource ID.
					Pair<HttpHeaders, byte[]> resourcesResponse = callServer(communicationState,
							m_RequestBuilder.buildDownloadProcessResource(
									communicationState.session.id,
									communicationState.abaclikAccount.getMandant(),
									processInstance.getStorageMandant(),
									processInstance.getIdOnServer(),
									processInstance.getContinueId(),
									processInstance.getContinueResourceId()),
							byte[].class);

					byte[] resources = resourcesResponse.second;
					// A null or empty resource body leaves the instance without a resource and is
					// not reported as an error.
					if(resources != null && resources.length > 0) {
						m_ProcessInstanceStore.insertResource(processInstance, resources);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Continues an existing instance with the chosen continue action and form data. The instance
	 * is looked up by its server ID in the local store.
	 */
	private ProcessExecutionEvent continueProcess(
			CommunicationState communicationState,
			AbaCliKAccount abaClikAccount,
			String processInstanceId,
			String continueAction,
			ProcessFormData formData) throws Exception {

		ProcessExecutionEvent result = new ProcessExecutionEvent();
		result.startTime = System.currentTimeMillis();
		result.accountName = abaClikAccount.getAndroidAccountId();

		ProcessInstance processInstance = m_ProcessInstanceStore.loadByServerId(abaClikAccount, processInstanceId);
		if(processInstance == null) {
			// Without a stored instance no server call is made, and the event carries only the
			// error, start time and account name.
			result.error = "Processinstance not found";
		} else {
			// Continuing has no definition context, so definitionId stays null. instanceId is set
			// from the stored instance and then overwritten by the ID in the server reply.
			result.definitionId = null;
			result.instanceId = processInstance.getIdOnServer();
			Pair<HttpHeaders, ProcessInstanceItem> response = callServer(communicationState, m_RequestBuilder.buildContinueProcess(communicationState.session.id, abaClikAccount.getMandant(), processInstance.getStorageMandant(), processInstance.getIdOnServer(), continueAction, formData), ProcessInstanceItem.class);

			ProcessInstanceItem processInstanceItem = response.second;
			result.instanceId = processInstanceItem.id;
			result.error = processInstanceItem.last_error;
			result.status = ProcessStatus.valueOf(processInstanceItem.status);

			// Handled the same way as in startProcess. The reply is saved back to the instance
			// store, so the download uses the IDs as saved from this reply rather than those
			// loaded before the call.
			if(result.status.isWaiting()) {
				List<ProcessInstanceItem> serverItems = new ArrayList<ProcessInstanceItem>();
				serverItems.add(processInstanceItem);
				List<ProcessInstance> processInstances = m_ProcessInstanceStore.saveServerItems(abaClikAccount, serverItems);
				if(processInstances.size() > 0) {
					ProcessInstance refreshedInstance = processInstances.get(0);

					Pair<HttpHeaders, byte[]> resourcesResponse = callServer(communicationState,
							m_RequestBuilder.buildDownloadProcessResource(
									communicationState.session.id,
									communicationState.abaclikAccount.getMandant(),
									refreshedInstance.getStorageMandant(),
									refreshedInstance.getIdOnServer(),
									refreshedInstance.getContinueId(),
									refreshedInstance.getContinueResourceId()),
							byte[].class);

					byte[] resources = resourcesResponse.second;
					if(resources != null && resources.length > 0) {
						// Resources are attached to the refreshed record returned by the save, not
						// to the instance loaded at the start.
						m_ProcessInstanceStore.insertResource(refreshedInstance, resources);
					}
				}
			}
		}
		return result;
	}

}
