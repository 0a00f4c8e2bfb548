/*
 * Car brand with its list of models, which Gson reads from JSON. It can also be copied from
 * another Brand or from a stored BrandDb row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Brand implements Serializable {
	private static final long serialVersionUID = 8065758560745160757L;
	@SerializedName("id")
	private int mId;
	@SerializedName("title")
	private String mTitle;
	/**
	 * Starts as an empty list, so getModels returns null only if setModels was given null.
	 */
	@SerializedName("models")
	private ArrayList<Model> mModels = new ArrayList<Model>();

	public Brand(int id) {
		this.mId = id;
	}

	/**
	 * Copies only the id and title, so the new brand gets its own empty model list and shares
	 * nothing with the source.
	 */
	public Brand(Brand brand) {
		mId = brand.getId();
		mTitle = brand.getTitle();
	}

	/**
	 * Rebuilds the id and title from the stored row; models are not stored there, so the list
	 * stays empty.
	 */
	public Brand(BrandDb branddb) {
		mId = branddb.getBrandId();
		mTitle = branddb.getTitle();

	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String name) {
		this.mTitle = name;
	}

	public ArrayList<Model> getModels() {
		return mModels;
	}

	public void setModels(ArrayList<Model> models) {
		this.mModels = models;
	}

}
