/*
 * Stores one named feature of a car, both as a Gson-mapped object (keys "id" and "name") and as an
 * ActiveAndroid row in the FeaturesCompare table linked to its Car.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Table(name = "FeaturesCompare")
public class FeaturesCompare extends com.activeandroid.Model implements Serializable {

    private static final long serialVersionUID = -2456721001679200577L;

    /**
     * Cascade delete: removing the referenced Car row removes its feature rows too.
     */
    @Column(name = "CarFK", onDelete = Column.ForeignKeyAction.CASCADE)
    private Car mCar;

    @Column(name = "FeatureId")
    @SerializedName("id")
    private String mFeatureId;

    @Column(name = "Name")
    @SerializedName("name")
    private String mName;

    public FeaturesCompare() {
        super();
    }

    /**
     * Copies only id and name, so the copy has no car and is a new unsaved row; call setCar before
     * save to link it to a car.
     */
    public FeaturesCompare(FeaturesCompare featuresCompare) {
        super();
        mFeatureId = featuresCompare.getFeatureId();
        mName = featuresCompare.getName();
    }

    public String getFeatureId() {
        return mFeatureId;
    }

    public void setFeatureId(String id) {
        this.mFeatureId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Car getCar() {
        return mCar;
    }

    public void setCar(Car car) {
        this.mCar = car;
    }
}
