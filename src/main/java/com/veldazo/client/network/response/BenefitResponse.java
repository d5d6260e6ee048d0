/*
 * A StatusResponse subtype that adds no fields or methods of its own.
 */
package com.veldazo.client.network.response;

import taxi.gps.client.core.network.response.StatusResponse;

public class BenefitResponse extends StatusResponse {
}
