/*
 * Holds two Gson-mapped lists of car ids, one under "carID" and one under "deleteID", both
 * starting empty. Callers add ids to either list, and removeDuplicity then drops every id from the
 * first list that also appears in the delete list.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CarParkUpdate implements Serializable {
	private static final long serialVersionUID = -483480362757110213L;
	@SerializedName("carID")
	private ArrayList<String> mCarIDs = new ArrayList<String>();
	@SerializedName("deleteID")
	private ArrayList<String> mDeleteIDs = new ArrayList<String>();

	public ArrayList<String> getCarIDs() {
		return mCarIDs;
	}

	public void setCarIDs(ArrayList<String> carIDs) {
		this.mCarIDs = carIDs;
	}

	public void addCarID(String carID) {
		mCarIDs.add(carID);
	}

	public ArrayList<String> getDeleteIDs() {
		return mDeleteIDs;
	}

	public void setDeleteIDs(ArrayList<String> deleteIDs) {
		this.mDeleteIDs = deleteIDs;
	}

	public void addDeleteID(String delID) {
		mDeleteIDs.add(delID);
	}

	/**
	 * Keeps, in their original order, only the car ids not found in the delete list. For example,
	 * carIDs [a, b, c] with deleteIDs [b] leave [a, c]. Repeats within mCarIDs are kept, and
	 * contains makes the work grow with the product of the two list sizes.
	 */
	public void removeDuplicity() {
		ArrayList<String> ids = new ArrayList<String>();

		for (String id : mCarIDs) {
			if (!mDeleteIDs.contains(id)) {
				ids.add(id);
			}
		}
		// Clears and refills the same list object, so any reference obtained earlier from
		// getCarIDs sees the result.
		mCarIDs.clear();
		mCarIDs.addAll(ids);
	}

}
