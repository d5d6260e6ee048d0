package taxi.gps.client.core.enums;

/**
 * What a map marker shows; the tag is kept as the marker's snippet.
 */
public enum MarkerType {

    DRIVER("driver"),
    USER("user");

    private final String mTag;

    MarkerType(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Null for a null or unknown tag.
     */
    public static MarkerType findByTag(String tag) {
        for (MarkerType type : values()) {
            if (type.mTag.equals(tag)) {
                return type;
            }
        }
        return null;
    }
}
