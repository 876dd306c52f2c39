package ch.abacus.android.client;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Calls a service that several servers offer, one server after the other until one answers.
 */
public final class Failover {
	private Failover() {
	}

	/**
	 * An operation against one server.
	 */
	public interface Operation<R, P> {
		R call(P server) throws Exception;
	}

	/**
	 * Calls {@code operation} with each of the URLs {@code servers} in turn and returns the first result. Only a failure to
	 * reach a server (an I/O error or a 5xx answer) moves on to the next one; any other failure is thrown at once, and
	 * so is the first failure when no network is there. If every server fails, the last failure is thrown.
	 */
	public static <R> R callWithFailover(Context context, List<String> servers, Operation<R, URI> operation) throws Exception {
		if (servers == null || servers.isEmpty())
			throw new IllegalArgumentException("no servers to call");
		Exception failure = null;
		for (String server : servers) {
			try {
				return operation.call(URI.create(server));
			} catch (Exception e) {
				if (!isUnreachable(e) || !AbacusConnector.isNetworkAvailable(context))
					throw e;
				failure = e;
			}
		}
		throw failure;
	}

	private static boolean isUnreachable(Exception e) {
		return e instanceof IOException || e instanceof ResourceAccessException || e instanceof HttpServerErrorException
				|| e.getCause() instanceof IOException;
	}
}
