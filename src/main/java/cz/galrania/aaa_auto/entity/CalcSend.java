/*
 * Request body about financing a car, which Gson serializes under the annotated keys. The two
 * constructors fill different subsets, one the payment terms and the other the contact details.
 * Fields a constructor skips stay 0 or null until a setter fills them, and Gson sends them as they
 * are.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class CalcSend {

	@SerializedName("carID")
	private int mCarId;
	@SerializedName("deposit")
	private int mDeposit;
	@SerializedName("paymentCount")
	private int mPaymentCount;
	@SerializedName("monthPayment")
	private int mMonthPayment;
	@SerializedName("userName")
	private String mName;
	@SerializedName("phone")
	private String mPhone;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("message")
	private String mMsg;
	/**
	 * The consent flags are ints, and neither constructor sets them, so they are sent as 0 unless
	 * setmMarketingAgree or setmAgree is called.
	 */
	@SerializedName("marketing_agree")
	private int mMarketingAgree;
	@SerializedName("personal_agree")
	private int mAgree;

	/**
	 * Sets only the payment terms, so name, phone, email and message stay null here.
	 */
	public CalcSend(int carID, int deposit, int paymentCount, int monthPayment) {
		mCarId = carID;
		mDeposit = deposit;
		mPaymentCount = paymentCount;
		mMonthPayment = monthPayment;
	}

	/**
	 * Sets only the contact details, so deposit, payment count and monthly payment stay 0.
	 */
	public CalcSend(int carId, String name, String phone, String email,
                    String msg) {
		super();
		mCarId = carId;
		mName = name;
		mPhone = phone;
		mEmail = email;
		mMsg = msg;
	}

	public int getCarId() {
		return mCarId;
	}

	public void setCarId(int carId) {
		this.mCarId = carId;
	}

	public int getDeposit() {
		return mDeposit;
	}

	public void setDeposit(int deposit) {
		this.mDeposit = deposit;
	}

	public int getPaymentCount() {
		return mPaymentCount;
	}

	public void setPaymentCount(int paymentCount) {
		this.mPaymentCount = paymentCount;
	}

	public int getMonthPayment() {
		return mMonthPayment;
	}

	public void setMonthPayment(int monthPayment) {
		this.mMonthPayment = monthPayment;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}

	public int getmMarketingAgree() {
		return mMarketingAgree;
	}

	public void setmMarketingAgree(int mMarketingAgree) {
		this.mMarketingAgree = mMarketingAgree;
	}

	public int getmAgree() {
		return mAgree;
	}

	public void setmAgree(int mAgree) {
		this.mAgree = mAgree;
	}

}
