/*
 * Gson target for a response whose "results" array holds car ids as strings; the list starts empty
 * rather than null.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CarIds {
	@SerializedName("results")
	private ArrayList<String> mResults = new ArrayList<>();

	public ArrayList<String> getResults() {
		return mResults;
	}

	public void setResults(ArrayList<String> results) {
		this.mResults = results;
	}
}
