/*
 * Carries the email and password sent for a login, which GsonHelper writes as JSON under the keys
 * email and password.
 */
package com.teltedex.sdk.core.model;

import com.google.gson.annotations.SerializedName;
import com.teltedex.sdk.core.StringUtils;
import com.teltedex.sdk.core.StringUtils.GsonHelper;

public class LoginRequestPayload implements JsonConvertible {
	@SerializedName("email")
	private String email;

	@SerializedName("password")
	private String password;

	/**
	 * The fields are not final, but only this constructor sets them.
	 */
	public LoginRequestPayload(String email, String password) {
		this.email = email;
		this.password = password;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public boolean equals(Object that) {
		// Equal when both email and password match through StringUtils.equal.
		return (that instanceof LoginRequestPayload)
				&& StringUtils.equal(email, ((LoginRequestPayload)that).email)
				&& StringUtils.equal(password, ((LoginRequestPayload)that).password);
	}

	@Override
	public String toString() {
		return "LoginRequestPayload(email=" + email + ", password=" + password + ")";
	}
}
