/*
 * Request body for booking a car, which Gson serializes under the keys in the SerializedName
 * annotations. It is filled once by the seven-argument constructor, and each getter or setter
 * reads or replaces a single field.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class BookCar {
	@SerializedName("carID")
	private int mCarId;
	@SerializedName("userName")
	private String mName;
	@SerializedName("phone")
	private String mPhone;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("message")
	private String mMsg;
	/**
	 * The consent flags are ints rather than booleans, so the JSON carries them as numbers, with
	 * the values the caller passed.
	 */
	@SerializedName("marketing_agree")
	private int mMarketingAgree;
	@SerializedName("personal_agree")
	private int mAgree;

	/**
	 * Name, phone, email and message are all Strings in a row, so swapping two of them still
	 * compiles and sends the wrong data.
	 */
	public BookCar(int mCarId, String mName, String mPhone, String mEmail, String mMsg,int marketingAgree,int agree) {
		this.mCarId = mCarId;
		this.mName = mName;
		this.mPhone = mPhone;
		this.mEmail = mEmail;
		this.mMsg = mMsg;
		this.mMarketingAgree = marketingAgree;
		mAgree = agree;
	}

	public int getCarId() {
		return mCarId;
	}

	public void setCarId(int carId) {
		this.mCarId = carId;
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
