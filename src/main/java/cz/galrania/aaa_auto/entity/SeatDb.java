/*
 * Stores one seat's id and title as a row for the ActiveAndroid ORM, copied from a Seat or filled
 * through setters. SeatId is unique, so saving a second row with the same id replaces the first.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * Seat entity for Active Android ORM.
 *
 */
public class SeatDb extends Model{

    /**
     * Unique seat id
     */
    @Column(name = "SeatId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int mSeatId;

    @Column(name = "Title")
    private String mTitle;

    /**
     * ActiveAndroid needs this no-argument constructor to build objects from rows it loads.
     */
    public SeatDb(){
    }

    public SeatDb(Seat seat){
        mSeatId = seat.getId();
        mTitle = seat.getTitle();
    }

    public int getSeatId() {
        return mSeatId;
    }

    public void setSeatId(int seatId) {
        mSeatId = seatId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
