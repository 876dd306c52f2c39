/*
 * Downloads one URL into a new FileStore file and, when the server supplies a filename, renames
 * the file to it. execute calls doDownload and then doRename; doRename depends on the path,
 * headers and status that doDownload stores in Result. Authentication uses the page cookie when
 * one is given, and otherwise a bearer access token only for the account server's origin.
 * MyDataActivity.startViewer consumes the finished Result.
 */
package ch.abacus.android.abainbox.activities.mydata;

import androidx.annotation.NonNull;

import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.common.base.Verify;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.regex.Pattern;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpStatus;

public class MyDataDownloadTask extends BaseTask<MyDataDownloadTask.Result> {

  public static class Parameters {
    /**
     * Null when the request comes from an /api/ link rather than a WebView download.
     */
    String cookie;
    String url;
  }

  public static class Result {
    String contentDisposition;
    String contentType;
    /**
     * Set when the output file is created; may be replaced by the renamed file.
     */
    File path;
    /**
     * Spring status built from the response code; doRename renames only on OK.
     */
    HttpStatus status;
  }

  public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
  public FileStore fileStore = KoinJavaComponent.get(FileStore.class);

  private final MyDataActivity activity;
  private final Parameters parameters;

  public MyDataDownloadTask(@NonNull final MyDataActivity activity, @NonNull final Parameters parameters) {
    super(activity);
    this.activity = activity;
    this.parameters = parameters;
  }

  @NonNull
  @Override
  public MyDataDownloadTask.Result execute(@NonNull final TaskCallbacks callbacks) throws Exception {
    final var result = new Result();

    doDownload(result);
    doRename(result);

    return result;
  }

  private void doDownload(@NonNull final Result result) throws Exception {
    final var url = new URL(parameters.url);
    final var connection = (HttpURLConnection) url.openConnection();

    // Web session downloads reuse the cookie, direct API calls to the account server authenticate with a bearer token
    if (parameters.cookie == null) {
      if (isAccountOrigin(url)) {
        connection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
      }
    } else {
      connection.setRequestProperty("Cookie", parameters.cookie);
    }

    // HttpURLConnection throws on error statuses when the body stream is opened, so failures reach
    // onExecutionFailed before any file is created. The body is copied in 16 KiB chunks until read
    // returns -1.
    try (final var inputStream = connection.getInputStream()) {
      try (final var outputStream = new FileOutputStream(result.path = fileStore.newDownloadFile())) {
        final var buffer = new byte[16384];
        int bytesIn;

        while ((bytesIn = inputStream.read(buffer)) >= 0) {
          outputStream.write(buffer, 0, bytesIn);
        }
      }

      // Headers are read after the body is copied. HttpStatus.valueOf throws for codes that have
      // no enum constant.
      result.contentDisposition = connection.getHeaderField("Content-Disposition");
      result.contentType = connection.getHeaderField("Content-Type");
      result.status = HttpStatus.valueOf(connection.getResponseCode());
    }
  }

  /**
   * Renames only for a 200 response that has a Content-Disposition header. The greedy pattern
   * takes everything between the first and last quote, so 'attachment; filename="Payslip.pdf"'
   * yields "Payslip.pdf".
   */
  private void doRename(@NonNull final Result result) {
    if (result.status == HttpStatus.OK && result.contentDisposition != null) {
      final var matcher = Pattern.compile("filename=\"(.*)\"", Pattern.CASE_INSENSITIVE).matcher(result.contentDisposition);

      if (matcher.find()) {
        final var renamed = fileStore.getDownloadFile(matcher.group(1));

        // An older file with the same name is deleted first, and Verify throws if that fails. If
        // renameTo fails, the generated download name is kept.
        if (renamed.exists()) {
          Verify.verify(renamed.delete());
        }
        if (result.path.renameTo(renamed)) {
          result.path = renamed;
        }
      }
    }
  }

  private boolean isAccountOrigin(@NonNull final URL url) throws Exception {
    final var accountUrl = new URL(activity.getAccountUrl(activity.getAccount()));
    final int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
    final int accountPort = (accountUrl.getPort() == -1) ? accountUrl.getDefaultPort() : accountUrl.getPort();

    return url.getProtocol().equalsIgnoreCase(accountUrl.getProtocol())
        && url.getHost().equalsIgnoreCase(accountUrl.getHost())
        && (port == accountPort);
  }

  @NonNull
  private String getAccessToken() throws Exception {
    final var account = activity.getAccount();

    return AbaOAuth.queryAccessToken(
        activity, accountManager, accountManager.getSystemAccount(account), URI.create(activity.getAccountUrl(account)), activity.getMandant(account), null, AbaOAuth.TokenQueryMode.REFRESH, null);
  }
}
