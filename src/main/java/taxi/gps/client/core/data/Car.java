/*
 * A driver's car as the server sends it, with a one-line text built from its model, color and
 * plate number.
 */
package taxi.gps.client.core.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable {

    private String model;
    private String color;
    private String number;
    private List<Image> images;

    public Car() {
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * "model color, number", leaving out empty parts, e.g. "Skoda white, 1234 AB-7".
     */
    public String getFormatedText() {
        // E.g. model "Skoda", empty color, number "1234" gives "Skoda, 1234"; only color "white"
        // and number "1234" gives "white, 1234"; all parts empty give "".
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(model)) {
            builder.append(model);
        }
        if (!TextUtils.isEmpty(color)) {
            // The space goes in only when a model precedes the color.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(color);
        }
        if (!TextUtils.isEmpty(number)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(number);
        }
        return builder.toString();
    }
}
