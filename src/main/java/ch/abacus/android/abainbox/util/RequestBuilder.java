/*
 * Assembles form payloads for server calls and the request objects for the user's answers. Every
 * server payload starts in command(), which adds the command name, then the session and mandant
 * when given; each builder then adds its own text fields, and Gson turns structured arguments into
 * JSON text in a single field. The answer builders fill a RequestDataWithAttachments, or a
 * subclass, through answer() with a command such as "reply" or "delete". buildOutboxCommand takes
 * such data as JSON text, parses it back to find attachment URIs and adds each file's bytes, and
 * setJobId copies a request to ask for a server job's result.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;

import ch.abacus.android.abainbox.activities.editor.UriAttachment;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataMarkAsRead;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataNewTask;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRequestVisum;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataWithAttachments;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Builds the requests of the server's PAD interface: multipart forms posted to {@link #buildApiUri}
 * with a "command" field, the session id and the mandant, and the command's own fields. Structured
 * data goes in as JSON text. It also builds the outbox data of the user's answers to messages and
 * tasks, which {@link #buildOutboxCommand} sends later.
 */
public class RequestBuilder
{
    /**
     * One Gson instance serves all builders; Gson instances may be shared between threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The PAD interface of the server at the account's URL.
     */
    public static URI buildApiUri(String url)
    {
        // The slash is added first because resolve replaces the last path segment otherwise: a URL
        // ending in "/abac" would give ".../pad/", while ".../abac/" gives ".../abac/pad/".
        return URI.create(url.endsWith("/") ? url : url + "/").resolve("pad/");
    }

    private static MultiValueMap<String, Object> command(String command, String session, Integer mandant)
    {
        // LinkedMultiValueMap keeps insertion order, so the command comes first, then session and
        // mandant, then the builder's own fields.
        MultiValueMap<String, Object> payload = new LinkedMultiValueMap<>();
        payload.add("command", command);
        // A null session or mandant is left out rather than sent empty; the init requests have
        // neither.
        if (session != null)
        {
            payload.add("session", session);
        }
        if (mandant != null)
        {
            payload.add("mandant", mandant.toString());
        }
        return payload;
    }

    public MultiValueMap<String, Object> buildInit(String amid, String client, String user, String password)
    {
        // Initial login with user and password, sent without session or mandant.
        MultiValueMap<String, Object> payload = command("init", null, null);
        payload.add("amid", amid);
        payload.add("client", client);
        payload.add("user", user);
        payload.add("password", password);
        return payload;
    }

    public MultiValueMap<String, Object> buildInitForHMAC(String amid, String client, String application)
    {
        // The same init command without user and password; an application name is sent in their
        // place.
        MultiValueMap<String, Object> payload = command("init", null, null);
        payload.add("amid", amid);
        payload.add("client", client);
        payload.add("application", application);
        return payload;
    }

    public MultiValueMap<String, Object> buildClose(String session)
    {
        return command("close", session, null);
    }

    /**
     * A copy of the request that asks for the result of the server job with that id.
     */
    public MultiValueMap<String, Object> setJobId(MultiValueMap<String, Object> payload, String jobId)
    {
        // The copy leaves the original request unchanged so it can be used again; set replaces the
        // jobid in the copy instead of adding a second value.
        MultiValueMap<String, Object> copy = new LinkedMultiValueMap<>(payload);
        copy.set("jobid", jobId);
        return copy;
    }

    public MultiValueMap<String, Object> buildListCategories(String session, Integer mandant)
    {
        return command("list-categories", session, mandant);
    }

    public MultiValueMap<String, Object> buildDirectFetchView(String session, Integer mandant, String view, MultiValueMap<String, Object> parameters, String format)
    {
        // A null format is added as it is; only the parameters are optional.
        MultiValueMap<String, Object> payload = command("direct-fetch-view", session, mandant);
        payload.add("view", view);
        payload.add("format", format);
        if (parameters != null)
        {
            // The multi-value map becomes one JSON object whose values are arrays, e.g.
            // {"id":["7"]}.
            payload.add("parameters", GSON.toJson(parameters));
        }
        return payload;
    }

    public MultiValueMap<String, Object> buildReceiveMessageList(String session, Integer mandant, String type)
    {
        MultiValueMap<String, Object> payload = command("receive-message-list", session, mandant);
        payload.add("type", type);
        return payload;
    }

    private static MultiValueMap<String, Object> attachment(String command, String session, Integer mandant, int index, String id, String type)
    {
        // Shared by both attachment commands, which differ only in the command name; the index is
        // sent as text.
        MultiValueMap<String, Object> payload = command(command, session, mandant);
        payload.add("id", id);
        payload.add("type", type);
        payload.add("index", Integer.toString(index));
        return payload;
    }

    public MultiValueMap<String, Object> buildReceiveAttachment(String session, Integer mandant, int index, String id, String type)
    {
        return attachment("receive-attachment", session, mandant, index, id, type);
    }

    public MultiValueMap<String, Object> buildReceiveAttachmentJson(String session, Integer mandant, int index, String id, String type)
    {
        return attachment("receive-attachment-json", session, mandant, index, id, type);
    }

    public MultiValueMap<String, Object> buildReceiveArchiveDocument(String session, Integer mandant, Document document)
    {
        MultiValueMap<String, Object> payload = command("receive-archive-document", session, mandant);
        // The whole document object goes in as one JSON field.
        payload.add("document", GSON.toJson(document));
        return payload;
    }

    public MultiValueMap<String, Object> buildListOwnedProcesses(String session, Integer mandant)
    {
        return command("list-owned-processes", session, mandant);
    }

    public MultiValueMap<String, Object> buildDownloadStartableProcesses(String session, Integer mandant)
    {
        return command("download-startable-processes", session, mandant);
    }

    public MultiValueMap<String, Object> buildDownloadProcessResource(String session, Integer mandant, Integer storageMandant, String instance, String continueId, String resourceId)
    {
        MultiValueMap<String, Object> payload = command("download-process-resource", session, mandant);
        // storageMandant is always sent; a null becomes the text "null", unlike mandant in
        // command().
        payload.add("storagemandant", String.valueOf(storageMandant));
        payload.add("instance", instance);
        payload.add("continueid", continueId);
        payload.add("resourceid", resourceId);
        return payload;
    }

    public MultiValueMap<String, Object> buildStartProcess(String session, Integer mandant, ProcessDefinition definition, ProcessFormData inputVariables)
    {
        MultiValueMap<String, Object> payload = command("start-process", session, mandant);
        // The process is named by its server id, so definition must not be null.
        payload.add("process", definition.getIdOnServer());
        if (inputVariables != null)
        {
            // The form input goes in as JSON and is left out when null.
            payload.add("data", GSON.toJson(inputVariables));
        }
        return payload;
    }

    /**
     * @param operation "LOAD" answers with the process output, "REPORT" with a report file
     */
    public MultiValueMap<String, Object> buildStartDeviceProcess(String session, Integer mandant, ProcessDefinition definition, String operation, ProcessDataRecord dataRecord)
    {
        MultiValueMap<String, Object> payload = command("start-device-process", session, mandant);
        payload.add("process", definition.getIdOnServer());
        // The operation tells the server what to return for the device process.
        payload.add("operation", operation);
        if (dataRecord != null)
        {
            // The data record is optional, sent as JSON when given.
            payload.add("datarecord", GSON.toJson(dataRecord));
        }
        return payload;
    }

    public MultiValueMap<String, Object> buildContinueProcess(String session, Integer mandant, Integer storageMandant, String instance, String continueAction, ProcessFormData formData)
    {
        MultiValueMap<String, Object> payload = command("continue-process", session, mandant);
        // As in buildDownloadProcessResource, a null storageMandant is sent as "null".
        payload.add("storagemandant", String.valueOf(storageMandant));
        payload.add("instance", instance);
        // The action names how the waiting process instance is continued.
        payload.add("action", continueAction);
        if (formData != null)
        {
            payload.add("data", GSON.toJson(formData));
        }
        return payload;
    }

    public MultiValueMap<String, Object> buildEssBrowseDossierList(String session, Integer mandant)
    {
        return command("ess-browse-dossier-list", session, mandant);
    }

    public MultiValueMap<String, Object> buildEssBrowseDossier(String session, Integer mandant, List<String> storageIds)
    {
        MultiValueMap<String, Object> payload = command("ess-browse-dossier", session, mandant);
        // Each storage id becomes its own value under the repeated "storageid" key; an empty list
        // sends none.
        for (String storageId : storageIds)
        {
            payload.add("storageid", storageId);
        }
        return payload;
    }

    public MultiValueMap<String, Object> buildEssFetchDocument(String session, Integer mandant, String storageId, String documentId)
    {
        MultiValueMap<String, Object> payload = command("ess-fetch-document", session, mandant);
        payload.add("storageid", storageId);
        payload.add("documentid", documentId);
        return payload;
    }

    public MultiValueMap<String, Object> buildCreateSnapshot(String session, Integer mandant, String snapshotId)
    {
        MultiValueMap<String, Object> payload = command("create-snapshot", session, mandant);
        payload.add("snapshot", snapshotId);
        return payload;
    }

    public MultiValueMap<String, Object> buildBrowseSnapshot(String session, Integer mandant, String snapshotSession, SnapshotBrowse browse)
    {
        MultiValueMap<String, Object> payload = command("browse-snapshot", session, mandant);
        payload.add("snapshot", snapshotSession);
        // Paging values from the browse object are sent as text.
        payload.add("offset", Integer.toString(browse.offset));
        payload.add("limit", Integer.toString(browse.limit));
        return payload;
    }

    /**
     * Sends an outbox item: its JSON data and, for data with attachments, each file read through
     * the content resolver as a part named by the attachment's uuid.
     *
     * @param handler "messagingresponse", "processresponse" or "approvalresponse"
     */
    public MultiValueMap<String, Object> buildOutboxCommand(Context context, String session, Integer mandant, String handler, String command,
                                                            String item, String responseData) throws IOException
    {
        MultiValueMap<String, Object> payload = command("outbox-command", session, mandant);
        payload.add("handler", handler);
        // Command and item are optional, but data is always added, even when null.
        if (command != null)
        {
            payload.add("outboxcommand", command);
        }
        if (item != null)
        {
            payload.add("item", item);
        }
        payload.add("data", responseData);
        // responseData is parsed again only to find attachments; Gson gives null for a null or
        // empty string and ignores fields RequestDataWithAttachments does not have, so such data
        // adds no files.
        RequestDataWithAttachments data = GSON.fromJson(responseData, RequestDataWithAttachments.class);
        if (data != null && data.attachments != null)
        {
            for (UriAttachment attachment : data.attachments)
            {
                InputStream in = context.getContentResolver().openInputStream(attachment.getUri());
                // A stream that cannot be opened aborts the whole request with IOException.
                if (in == null)
                {
                    throw new IOException("Cannot read " + attachment.uri);
                }
                // The name is copied into a final local for the anonymous resource: Spring's form
                // writer only sends a byte array as a file part when the resource reports a
                // filename, and ByteArrayResource reports none by default.
                final String filename = attachment.name;
                try
                {
                    // Each file is read fully into memory and added as a part keyed by the
                    // attachment's uuid.
                    payload.add(attachment.uuid, new ByteArrayResource(ByteStreams.toByteArray(in))
                    {
                        @Override
                        public String getFilename()
                        {
                            return filename;
                        }
                    });
                }
                finally
                {
                    // Closed in finally, so a failed read does not leave the stream open.
                    in.close();
                }
            }
        }
        return payload;
    }

    /**
     * Returns request data rather than a payload; only mandant and instance are set.
     */
    public RequestDataMarkAsRead buildMarkAsRead(Integer mandant, String instance)
    {
        RequestDataMarkAsRead data = new RequestDataMarkAsRead();
        data.mandant = mandant;
        data.instance = instance;
        return data;
    }

    /**
     * Shared filler for every answer type; being generic, it hands subclasses such as
     * RequestDataNewTask back with their own type for the extra fields.
     */
    private static <T extends RequestDataWithAttachments> T answer(T data, String command, Integer mandant, String reference, String subject, String body,
                                                                  String item, Boolean receipt, Boolean allowReply, Date date, List<String> recipients,
                                                                  List<UriAttachment> attachments)
    {
        data.command = command;
        data.mandant = mandant;
        data.reference = reference;
        data.subject = subject;
        data.body = body;
        data.item = item;
        data.receipt = receipt;
        data.allowReply = allowReply;
        data.date = date;
        // The lists are copied, so later changes to the caller's lists don't alter the request; a
        // null list leaves the field as the data class sets it.
        if (recipients != null)
        {
            data.recipients = new ArrayList<>(recipients);
        }
        if (attachments != null)
        {
            data.attachments = new ArrayList<>(attachments);
        }
        return data;
    }

    public RequestDataWithAttachments buildNewMessage(Integer mandant, String subject, String body, String messageId, boolean receipt, boolean allowReply,
                                                      List<String> recipients, List<UriAttachment> attachments)
    {
        // A new message is dated now, while reply and forward take the caller's date; the message
        // id goes in the item field.
        return answer(new RequestDataWithAttachments(), "new-message", mandant, null, subject, body, messageId, receipt, allowReply, new Date(), recipients, attachments);
    }

    public RequestDataWithAttachments buildReply(Integer mandant, String reference, String subject, String body, String messageId, boolean receipt,
                                                 boolean allowReply, Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        return answer(new RequestDataWithAttachments(), "reply", mandant, reference, subject, body, messageId, receipt, allowReply, date, recipients, attachments);
    }

    public RequestDataWithAttachments buildForward(Integer mandant, String reference, String subject, String body, String messageId, boolean receipt,
                                                   boolean allowReply, Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        return answer(new RequestDataWithAttachments(), "forward", mandant, reference, subject, body, messageId, receipt, allowReply, date, recipients, attachments);
    }

    public RequestDataWithAttachments buildAccept(Integer mandant, String reference, String subject, String body, boolean receipt, boolean allowReply,
                                                  Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        // Accept, reject and complete share the same fields and send no item.
        return answer(new RequestDataWithAttachments(), "accept", mandant, reference, subject, body, null, receipt, allowReply, date, recipients, attachments);
    }

    public RequestDataWithAttachments buildReject(Integer mandant, String reference, String subject, String body, boolean receipt, boolean allowReply,
                                                  Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        return answer(new RequestDataWithAttachments(), "reject", mandant, reference, subject, body, null, receipt, allowReply, date, recipients, attachments);
    }

    public RequestDataWithAttachments buildComplete(Integer mandant, String reference, String subject, String body, boolean receipt, boolean allowReply,
                                                    Date date, List<String> recipients, List<UriAttachment> attachments)
    {
        return answer(new RequestDataWithAttachments(), "complete", mandant, reference, subject, body, null, receipt, allowReply, date, recipients, attachments);
    }

    public RequestDataNewTask buildNewTask(Integer mandant, String subject, String body, String item, Date startDate, Date dueDate,
                                           boolean responsibilityOnlyRecipient, boolean receipt, boolean allowReply, List<String> recipients,
                                           List<UriAttachment> attachments)
    {
        // A new task is dated now; start date, due date and the responsibility flag are set after
        // answer(), which has no parameters for them.
        RequestDataNewTask task = answer(new RequestDataNewTask(), "new-task", mandant, null, subject, body, item, receipt, allowReply, new Date(), recipients, attachments);
        task.startDate = startDate;
        task.dueDate = dueDate;
        task.responsibilityOnlyRecipient = responsibilityOnlyRecipient;
        return task;
    }

    /**
     * @param subject, text, date: the note to the recipients, or null for none
     */
    public RequestDataWithAttachments buildDelete(Integer mandant, String type, String reference, String subject, String text, Date date, List<String> recipients)
    {
        // Delete carries no receipt, allowReply or attachments; type is set afterwards because
        // answer() has no parameter for it.
        RequestDataWithAttachments data = answer(new RequestDataWithAttachments(), "delete", mandant, reference, subject, text, null, null, null, date, recipients, null);
        data.type = type;
        return data;
    }

    public RequestDataWithAttachments buildTouch(String type, String reference)
    {
        // Touch sends only type, reference and the current time, with no mandant.
        RequestDataWithAttachments data = answer(new RequestDataWithAttachments(), "touch", null, reference, null, null, null, null, null, new Date(), null, null);
        data.type = type;
        return data;
    }

    public RequestDataRequestVisum buildRequestVisum(Integer mandant, String reference, String text, Date date, String operation, List<String> recipients,
                                                     List<String> senders)
    {
        // The text goes in the body field; operation and the copied senders are set afterwards as
        // fields of RequestDataRequestVisum.
        RequestDataRequestVisum data = answer(new RequestDataRequestVisum(), "request-visum", mandant, reference, null, text, null, null, null, date, recipients, null);
        data.operation = operation;
        if (senders != null)
        {
            data.senders = new ArrayList<>(senders);
        }
        return data;
    }

    public RequestDataWithAttachments buildReplyToApprovalItem(Integer mandant, String reference, String text, Date date, String operation, List<String> recipients)
    {
        // The reply text goes in the body field and the operation is set afterwards, with no
        // subject, receipt or attachments.
        RequestDataWithAttachments data = answer(new RequestDataWithAttachments(), "reply-approval", mandant, reference, null, text, null, null, null, date, recipients, null);
        data.operation = operation;
        return data;
    }
}
