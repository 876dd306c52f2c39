package ch.abacus.android.auth.authenticator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives the redirect of the authorization server, exchanges the code for tokens off the main thread and hands the
 * outcome to the component that started the flow (see {@link AndroidAuthenticator#handleResultIntent}).
 */
public class AuthorizationRedirectActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri response = getIntent().getData();
		final AndroidAuthenticator authenticator = new AndroidAuthenticator(getApplicationContext());
		new Thread(() -> {
			final Intent result = response != null ? authenticator.completeAuthorization(response) : null;
			runOnUiThread(() -> {
				if (result != null)
					startActivity(result);
				finish();
			});
		}, "AuthorizationRedirect").start();
	}
}
