/*
 * Gson target for a response with one integer under the "payment" key; if the key is absent, the
 * value stays 0.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class CarLeasePayment {

	@SerializedName("payment")
	private int mPayment;

	public int getPayment() {
		return mPayment;
	}

	public void setPayment(int payment) {
		this.mPayment = payment;
	}

}
