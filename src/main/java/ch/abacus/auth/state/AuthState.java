/*
 * Carries a pending authorization between Android components as a Parcelable. writeToParcel writes
 * the nine fields in a fixed order and the Parcel constructor reads them back in that same order,
 * so adding or moving a field means changing both. Android rebuilds instances through CREATOR.
 */
package ch.abacus.auth.state;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

/**
 * A pending authorization request, kept from its start until the redirect comes back: the values the token request
 * needs, the component to deliver the result to and the caller's user data.
 */
public class AuthState implements Parcelable {
	public String state;
	public String codeVerifier;
	public String clientId;
	public String redirectUri;
	public String scope;
	public OpenIDConfiguration configuration;
	public ComponentName component;
	public int intentFlags;
	public Bundle userData;

	public AuthState() {
	}

	protected AuthState(Parcel in) {
		state = in.readString();
		codeVerifier = in.readString();
		clientId = in.readString();
		redirectUri = in.readString();
		scope = in.readString();
		// The configuration travels as a Serializable rather than a Parcelable, so its class must
		// stay Serializable.
		configuration = (OpenIDConfiguration) in.readSerializable();
		component = in.readParcelable(ComponentName.class.getClassLoader());
		intentFlags = in.readInt();
		// AuthState's class loader is passed so that Parcelable values inside the caller's bundle
		// can be rebuilt.
		userData = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(state);
		dest.writeString(codeVerifier);
		dest.writeString(clientId);
		dest.writeString(redirectUri);
		dest.writeString(scope);
		dest.writeSerializable(configuration);
		dest.writeParcelable(component, flags);
		dest.writeInt(intentFlags);
		dest.writeBundle(userData);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AuthState> CREATOR = new Creator<AuthState>() {
		@Override
		public AuthState createFromParcel(Parcel in) {
			return new AuthState(in);
		}

		@Override
		public AuthState[] newArray(int size) {
			return new AuthState[size];
		}
	};
}
