package com.veldazo.client.network.response;

import taxi.gps.client.core.network.response.BaseResponse;

/**
 * A BaseResponse subtype that adds no fields or methods of its own.
 */
public class UpdateResponse extends BaseResponse {
}
