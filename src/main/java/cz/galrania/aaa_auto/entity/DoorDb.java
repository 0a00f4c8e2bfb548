/*
 * Holds a door-count option as an ActiveAndroid model, copied from a Door's id and title;
 * HistorySearch references it through its Door column.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;

/**
 * Počet dverí
 */
public class DoorDb extends com.activeandroid.Model {
    /**
     * Saving a row whose DoorId already exists replaces that row rather than raising a conflict.
     */
    @Column(name = "DoorId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int mDoorId;

    @Column(name = "Title")
    private String mTitle;

    public DoorDb() {
        super();
    }

    public DoorDb(Door param) {
        super();
        mDoorId = param.getId();
        mTitle = param.getTitle();
    }

    public int getDoorId() {
        return mDoorId;
    }

    public void setDoorId(int doorId) {
        this.mDoorId = doorId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
