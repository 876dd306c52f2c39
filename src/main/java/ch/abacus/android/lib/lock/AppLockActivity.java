package ch.abacus.android.lib.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.koin.java.KoinJavaComponent;

import ch.abacus.android.lib.R;

/**
 * Asks for the device's screen lock credential. Started while the app is locked, it unlocks the app;
 * started with the boolean extra "enabling", it turns the app lock on once the credential is confirmed.
 * Without a secure screen lock the app lock cannot be turned on, and a locked app is unlocked.
 */
public class AppLockActivity extends Activity {

	public static final String EXTRA_ENABLING = "enabling";

	private static final int REQUEST_CONFIRM_CREDENTIAL = 1;

	private AppLockState state;
	private boolean enabling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = KoinJavaComponent.get(AppLockState.class);
		enabling = getIntent().getBooleanExtra(EXTRA_ENABLING, false);
		if (savedInstanceState != null) {
			return;
		}
		final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		final Intent confirm = keyguardManager != null && keyguardManager.isDeviceSecure()
				? keyguardManager.createConfirmDeviceCredentialIntent(getText(R.string.app_lock_title), getText(R.string.app_lock_description))
				: null;
		if (confirm != null) {
			startActivityForResult(confirm, REQUEST_CONFIRM_CREDENTIAL);
		} else if (enabling) {
			Toast.makeText(this, R.string.app_lock_no_screen_lock, Toast.LENGTH_LONG).show();
			finish();
		} else {
			state.unlock();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CONFIRM_CREDENTIAL) {
			return;
		}
		if (resultCode == RESULT_OK) {
			state.unlock();
			if (enabling) {
				state.setEnabled(this, true);
			}
			finish();
		} else if (enabling) {
			finish();
		} else {
			// stays locked: leave the app
			finishAffinity();
		}
	}

	@Override
	public void onBackPressed() {
		if (enabling) {
			super.onBackPressed();
		} else {
			finishAffinity();
		}
	}
}
