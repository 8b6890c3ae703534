// Stand-in for the Tencent SDK's sign-in error.
package com.tencent.tauth;

public class UiError {
	private String message;

	public UiError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "UiError: " + message;
	}
}
