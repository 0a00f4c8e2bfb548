/*
 * Gson wrapper whose "actions" array maps to a list of Action, left null when the key is absent.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Actions {

    @SerializedName("actions")
    private ArrayList<Action> mActions;

    public ArrayList<Action> getActions() {
        return mActions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.mActions = actions;
    }
}
