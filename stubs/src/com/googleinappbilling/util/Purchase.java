// Stand-in for the in-app billing sample's Purchase (com.googleinappbilling.util, not served):
// the product a paid purchase flow bought.
package com.googleinappbilling.util;

public class Purchase {
	private String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
