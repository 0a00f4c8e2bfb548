/*
 * Stores one image URL of a car as an ActiveAndroid row, linked to its Car through CarFK.
 * Car.getImages reads these rows back by that column.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Images")
public class CarImage extends com.activeandroid.Model {
	/**
	 * Deleting the owning car row also deletes its images, through the cascade.
	 */
	@Column(name = "CarFK",onDelete = Column.ForeignKeyAction.CASCADE)
	private Car car;
	@Column(name = "Url")
	private String mUrl;

	public CarImage() {
		super();
	}

	/**
	 * The car link stays null until setCar is called, so set it before save.
	 */
	public CarImage(String url) {
		super();
		mUrl = url;
	}

	/**
	 * @return Image url link
	 */
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

}
