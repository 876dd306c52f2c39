package ch.abacus.auth.oauth2.dto;

import java.io.Serializable;

/**
 * Answer of the authorization endpoint of the authorization code flow: the code and the request's state.
 */
public class CodeResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String state;
}
