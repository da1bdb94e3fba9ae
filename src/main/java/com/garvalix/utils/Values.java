package com.garvalix.utils;

/**
 * Keys kept out of the source: placeholders to be replaced in a real build.
 */
public class Values {

	private static Values mInstance;

	/**
	 * Created lazily on the first call. The method is synchronized, so two threads calling at once
	 * still share a single instance.
	 */
	public static synchronized Values getInstance() {
		if (mInstance == null) {
			mInstance = new Values();
		}
		return mInstance;
	}

	/** The in-app billing base64 public key. */
	public String jGetEncodedKey() {
		return "YOUR_IAB_BASE64_PUBLIC_KEY";
	}

	/** The AWS account id. */
	public String jGetKey_K_A() {
		return "YOUR_AWS_ACCOUNT_ID";
	}

	/** The Cognito identity pool id. */
	public String jGetKey_K_B() {
		return "YOUR_COGNITO_IDENTITY_POOL_ID";
	}

	/** The Cognito unauthenticated role ARN. */
	public String jGetKey_K_C() {
		return "YOUR_COGNITO_UNAUTH_ROLE_ARN";
	}
}
