/*
 * Gson fills the predictions list from the reply's "predictions" array, one Street for each
 * prediction, through the no-argument constructor.
 */
package com.veldazo.client.network.response;

import com.google.gson.annotations.SerializedName;

import com.veldazo.client.entities.Street;

import java.util.List;

/**
 * A Google Places autocomplete reply.
 */
public class GetStreetsResponse extends GoogleResponse {

    @SerializedName("predictions")
    private List<Street> predictions;

    public GetStreetsResponse() {
    }
}
