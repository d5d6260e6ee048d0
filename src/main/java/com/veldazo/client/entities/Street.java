package com.veldazo.client.entities;

import java.util.List;

/**
 * One Google Places autocomplete prediction: the full text and its parts, street first.
 */
public class Street {

    private String description;
    private List<Term> terms;

    public String getDescription() {
        return description;
    }

    /**
     * May be null or empty.
     */
    public List<Term> getTerms() {
        return terms;
    }

    public static class Term {

        private String value;

        public String getValue() {
            return value;
        }
    }
}
