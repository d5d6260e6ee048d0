package taxi.gps.client.core.util;

import taxi.gps.client.core.data.Position;

public final class MapUtil {

    private static final int MIN_ZOOM = 2;
    private static final int MAX_ZOOM = 18;
    /**
     * Metres per tile pixel at the equator at zoom 0.
     */
    private static final double METRES_PER_PIXEL_AT_ZOOM_0 = 156543.03392;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private MapUtil() {
    }

    /**
     * The largest zoom at which both positions fit across the screen; -1 when one is missing.
     */
    public static int calculateZoomLevel(Position a, Position b, int screenWidthPx, float density) {
        if (a == null || b == null) {
            return -1;
        }
        return zoomToFit(distanceInMetres(a, b), (a.getLatitude() + b.getLatitude()) / 2, screenWidthPx, density);
    }

    /**
     * The largest zoom at which a span of that many metres at the equator fits across the screen.
     */
    public static int calculateZoomLevel(int screenWidthPx, int metres, float density) {
        return zoomToFit(metres, 0, screenWidthPx, density);
    }

    /**
     * The great-circle distance.
     */
    public static double distanceInMetres(Position a, Position b) {
        final double lat1 = Math.toRadians(a.getLatitude());
        final double lat2 = Math.toRadians(b.getLatitude());
        final double sinLat = Math.sin((lat2 - lat1) / 2);
        final double sinLon = Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2);
        final double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static int zoomToFit(double metres, double latitude, int screenWidthPx, float density) {
        final double tilePixels = screenWidthPx / density;
        final double metresPerPixel = METRES_PER_PIXEL_AT_ZOOM_0 * Math.cos(Math.toRadians(latitude));
        for (int zoom = MAX_ZOOM; zoom > MIN_ZOOM; zoom--) {
            if (metres <= tilePixels * metresPerPixel / (1 << zoom)) {
                return zoom;
            }
        }
        return MIN_ZOOM;
    }
}
