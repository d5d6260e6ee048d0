package taxi.gps.client.core.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Image implements Serializable {

    private String url;

    public Image() {
    }

    public String getUrl() {
        return url;
    }

    /**
     * An image without a url, such as a new one, stands for an empty place.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}
