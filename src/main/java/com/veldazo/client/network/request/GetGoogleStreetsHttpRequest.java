/*
 * Asks the Google Places autocomplete service for address suggestions matching typed street text,
 * and relies on the inherited run() to fetch the reply and parse it into a GetStreetsResponse.
 */
package com.veldazo.client.network.request;

import android.os.Message;

import com.veldazo.client.network.response.GetStreetsResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.StringUtil;

public class GetGoogleStreetsHttpRequest extends HttpGoogleApiRequest<GetStreetsResponse> {

    private final String mStreet;

    public GetGoogleStreetsHttpRequest(String street, Message message) {
        super(message, GetStreetsResponse.class);
        L.verbose("GetGoogleStreetsHttpRequest. Street : [%s]", street);
        mStreet = street;
    }

    @Override
    protected String buildUrl() {
        // Stays empty if encoding fails; new URL("") then throws a MalformedURLException, which
        // run() reports as Error.UNKNOWN.
        String url = "";
        try {
            // The street is URL-encoded, so "Lenina 5" is sent as Lenina+5.
            url = StringUtil.getFormattedString("https://maps.googleapis.com/maps/api/place/autocomplete/json?types=geocode&language=ru&components=country:BY&sensor=true&key=%s&input=%s",
                    KEY,
                    URLEncoder.encode(mStreet, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return url;
    }
}
