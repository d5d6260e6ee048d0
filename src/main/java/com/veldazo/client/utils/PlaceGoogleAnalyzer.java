/*
 * Splits a place suggestion's terms into street, city and country, and picks which term fills each
 * slot by how many terms there are. The single shared instance holds no state, so every call to
 * analyze is independent. analyze returns a Result, or null for term counts it does not support.
 * Result then formats its parts either as a comma-separated address or as a city-first single
 * line, and both formats are empty when no street is set.
 */
package com.veldazo.client.utils;

import android.text.TextUtils;

import com.veldazo.client.entities.Street;

import java.util.List;

import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.StringUtil;

public class PlaceGoogleAnalyzer {

    private static final PlaceGoogleAnalyzer INSTANCE = new PlaceGoogleAnalyzer();

    private PlaceGoogleAnalyzer() {

    }

    public static final PlaceGoogleAnalyzer getInstance() {
        return INSTANCE;
    }

    /**
     * A null street gives an empty Result, not null. Only a term list of exactly one entry, or of
     * seven or more, gives null.
     */
    public final Result analyze(Street argStreet) {

        Result result = new Result();
        if (argStreet != null) {
            List<Street.Term> list = argStreet.getTerms();
            if (CollectionUtil.isEmpty(list)) {
                // With no terms, the whole description becomes the street, and city and country
                // stay null.
                result.setStreet(argStreet.getDescription());
            } else {
                // Four terms: term 0 is the street, term 1 the city and term 3 the country. Term 2
                // is not used.
                if (4 == list.size()) {
                    result.setStreet(list.get(0).getValue());
                    result.setCountry(list.get(3).getValue());
                    result.setCity(list.get(1).getValue());
                } else if (list.size() == 3) {
                    result.setStreet(list.get(0).getValue());
                    result.setCountry(list.get(2).getValue());
                    result.setCity(list.get(1).getValue());
                } else if (list.size() == 5) {
                    // a short first term is put after the second one
                    String streetName = list.get(0).getValue();

                    // E.g. for the terms [12, Oak Road, Springfield, X, Y], "12" has at most 3
                    // characters, so the street becomes "Oak Road 12", the city "Springfield" and
                    // the country "Y". A longer first term is used on its own, and term 1 is then
                    // dropped.
                    if (!TextUtils.isEmpty(streetName) && streetName.length() <= 3) {
                        result.setStreet(StringUtil.getFormattedString("%s %s",
                                list.get(1).getValue(), list.get(0).getValue()));
                    } else {
                        result.setStreet(list.get(0).getValue());
                    }
                    result.setCountry(list.get(4).getValue());
                    result.setCity(list.get(2).getValue());
                } else if (list.size() == 6) {
                    // Six terms always join the first two as "term1 term0", whatever the first
                    // term's length. The city is term 2 and the country term 5.
                    result.setStreet(StringUtil.getFormattedString("%s %s", list.get(1).getValue(), list.get(0).getValue()));
                    result.setCountry(list.get(5).getValue());
                    result.setCity(list.get(2).getValue());
                } else if (list.size() == 2) {
                    result.setStreet(list.get(0).getValue());
                    result.setCity(list.get(1).getValue());
                } else {
                    // Null rather than an empty Result, so callers must check for null before
                    // calling isValid.
                    result = null;
                }
            }
        }
        return result;
    }

    public static class Result {
        private String street;
        private String country;
        private String city;

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String pCity) {
            this.city = pCity;
        }

        /**
         * Only the street counts, so a Result with a city and a country but no street is invalid.
         */
        public final boolean isValid() {
            return !TextUtils.isEmpty(street);
        }

        /**
         * E.g. street "Oak Road 12", city "Springfield" and a null country give "Oak Road 12,
         * Springfield". An empty part is skipped together with its comma.
         */
        public final String simpleFormat() {
            String resultAddr = "";
            if (isValid()) {
                StringBuilder builder = new StringBuilder();
                builder.append(street);
                if (!TextUtils.isEmpty(city)) {
                    builder.append(", ").append(city);
                }
                if (!TextUtils.isEmpty(country)) {
                    builder.append(", ").append(country);
                }
                resultAddr = builder.toString();
            }
            return resultAddr;
        }

        /**
         * Puts the city first and leaves out the country: street "Oak Road 12" and city
         * "Springfield" give "Springfield Oak Road 12".
         */
        public final String singleLineResult() {
            String result = "";
            if (isValid()) {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(city)) {
                    builder.append(city).append(" ");
                }
                builder.append(street);
                result = builder.toString();
            }
            return result;
        }

    }
}
