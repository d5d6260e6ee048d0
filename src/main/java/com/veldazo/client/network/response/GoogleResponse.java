/*
 * Reads the "status" field of a Google-style JSON reply; isValid accepts only "ok", in any letter
 * case.
 */
package com.veldazo.client.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.network.response.BaseResponse;

public class GoogleResponse extends BaseResponse {

    @SerializedName("status")
    private String status;

    public final boolean isValid() {
        return !TextUtils.isEmpty(status) && "ok".equalsIgnoreCase(status);
    }
}
