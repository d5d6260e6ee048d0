package taxi.gps.client.core.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A client's or a driver's account. For a driver, status is a DriverStatus id and inDistance
 * tells whether the driver is near enough to the client to take an order.
 */
public class Profile implements Serializable {

    private int id;
    private String name;
    private String surname;
    private String lastName;
    private String phone;
    private int status;
    private boolean inDistance;
    private Position position;
    private Car car;
    private List<Image> images;

    public Profile() {
    }

    /**
     * A copy of profile; the position, car and images are shared with it.
     */
    public static Profile newProfile(Profile profile) {
        final Profile copy = new Profile();
        copy.id = profile.id;
        copy.name = profile.name;
        copy.surname = profile.surname;
        copy.lastName = profile.lastName;
        copy.phone = profile.phone;
        copy.status = profile.status;
        copy.inDistance = profile.inDistance;
        copy.position = profile.position;
        copy.car = profile.car;
        copy.images = profile.images;
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getLastName() {
        return lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public boolean getInDistance() {
        return inDistance;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * May be null.
     */
    public Car getCar() {
        return car;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Name and surname joined by a space, leaving out empty parts.
     */
    public String getFormattedName() {
        if (TextUtils.isEmpty(name)) {
            return TextUtils.isEmpty(surname) ? "" : surname;
        }
        return TextUtils.isEmpty(surname) ? name : name + " " + surname;
    }

    /**
     * The formatted name, then ", " and the car's text when there is a car, leaving out empty
     * parts, e.g. "Ivan Petrov, Skoda white, 1234 AB-7".
     */
    public String formatDriverCarName() {
        final String formattedName = getFormattedName();
        final String carText = car == null ? "" : car.getFormatedText();
        if (TextUtils.isEmpty(carText)) {
            return formattedName;
        }
        return formattedName.isEmpty() ? carText : formattedName + ", " + carText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Profile other = (Profile) o;
        return id == other.id
                && status == other.status
                && inDistance == other.inDistance
                && same(name, other.name)
                && same(surname, other.surname)
                && same(lastName, other.lastName)
                && same(phone, other.phone)
                && same(position, other.position)
                && same(car, other.car)
                && same(images, other.images);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, name, surname, lastName, phone, status, inDistance, position, car, images});
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
