/*
 * Gson request body for a lease calculation, holding a car id, a deposit and a number of payments.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class CarLeaseParams {

	/**
	 * The car id is a long here, while the other request bodies shown use int.
	 */
	@SerializedName("carID")
	private long mCarId;
	@SerializedName("deposit")
	private int mDeposit;
	/**
	 * Serialized as "paymentCount", so this field holds the number of payments.
	 */
	@SerializedName("paymentCount")
	private int mPayment;

	public long getCarId() {
		return mCarId;
	}

	public void setCarId(long carId) {
		this.mCarId = carId;
	}

	public int getDeposit() {
		return mDeposit;
	}

	public void setDeposit(int deposit) {
		this.mDeposit = deposit;
	}

	public int getPayment() {
		return mPayment;
	}

	public void setPayment(int payment) {
		this.mPayment = payment;
	}
}
