/*
 * Holds a banner's position and priority, which Gson reads from the JSON keys "position" and
 * "priority", and can be built from a stored BannerLocationDb row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerLocation implements Serializable{
	private static final long serialVersionUID = 4581254787547206849L;
	@SerializedName("position")
	private int mPosition;
	@SerializedName("priority")
	private int mPriority;
	private Action mAction;

	public BannerLocation() {
	}

	/**
	 * Copies only position and priority, so mAction stays null until setAction is called.
	 */
	public BannerLocation(BannerLocationDb banner) {
		this.mPosition = banner.getPosition();
		this.mPriority = banner.getPriority();
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	public Action getAction() {
		return mAction;
	}

	public void setAction(Action action) {
		this.mAction = action;
	}
}
