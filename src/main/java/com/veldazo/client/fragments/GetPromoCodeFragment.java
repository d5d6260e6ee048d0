/*
 * Reuses the inherited promo-code screen unchanged, adding no members.
 */
package com.veldazo.client.fragments;

import taxi.gps.client.core.fragments.AbstractGetPromoCodeFragment;

public class GetPromoCodeFragment extends AbstractGetPromoCodeFragment {

}
