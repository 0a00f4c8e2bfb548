/*
 * Saves ActiveAndroid models as the screens do and reads them back with its query builders.
 * parkCar writes a car and its images in one transaction, which is committed only because
 * setTransactionSuccessful runs before endTransaction. The tests show three behaviours: saving a
 * car again under the same car id replaces its row and its images, deleting a car also removes its
 * images, and a transaction never marked successful leaves no rows.
 */
package cz.galrania.aaa_auto.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's models saved and read back the way the screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelStoreTest {

    private static Car parkCar(String carId, int price, String... images) {
        ActiveAndroid.beginTransaction();
        try {
            Car car = new Car();
            car.setCarID(carId);
            car.setBrand("Skoda");
            car.setPrice(price);
            car.save();
            for (String url : images) {
                CarImage image = new CarImage(url);
                image.setCar(car);
                image.save();
            }
            // Only this call marks the transaction for commit. endTransaction in the finally block
            // then commits, or, after an exception, discards the writes.
            ActiveAndroid.setTransactionSuccessful();
            return car;
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Test
    public void aCarWithTheSameCarIdReplacesTheRow() {
        parkCar("101", 200000, "a.png", "b.png");
        parkCar("102", 150000, "c.png");
        Car again = parkCar("101", 180000, "d.png");

        // Three saves leave two rows, and the highest price is the second value saved for 101, so
        // that row was replaced rather than duplicated.
        List<Car> cars = new Select().from(Car.class).orderBy("Price DESC").execute();
        assertEquals(2, cars.size());
        assertEquals(180000, cars.get(0).getPrice());
        assertEquals(1, again.getImages().size());
        assertEquals("d.png", again.getImages().get(0).getUrl());
        // The images a.png and b.png of the replaced row are gone, leaving only c.png and d.png.
        assertEquals(2, new Select().from(CarImage.class).execute().size());
    }

    @Test
    public void whereWithArgumentsAndDelete() {
        parkCar("201", 100000, "a.png");
        parkCar("202", 120000);

        // Queries use the table's column names, CarId and Price, with ? placeholders bound to the
        // following arguments.
        Car found = new Select().from(Car.class).where("CarId = ?", "202").executeSingle();
        assertEquals(120000, found.getPrice());

        new Delete().from(Car.class).where("CarId = ?", "201").execute();
        assertNull(new Select().from(Car.class).where("CarId = ?", "201").executeSingle());
        // Deleting car 201 also removed its only image, while car 202 remains.
        assertTrue(new Select().from(CarImage.class).execute().isEmpty());
        assertEquals(1, new Select().from(Car.class).execute().size());
    }

    @Test
    public void aTransactionNotMarkedSuccessfulLeavesNothing() {
        // There is no setTransactionSuccessful here, so endTransaction discards the save.
        ActiveAndroid.beginTransaction();
        try {
            ShopDb shop = new ShopDb();
            shop.setShopId("7");
            shop.setName("Praha");
            shop.save();
        } finally {
            ActiveAndroid.endTransaction();
        }
        assertTrue(new Select().from(ShopDb.class).execute().isEmpty());
    }
}
