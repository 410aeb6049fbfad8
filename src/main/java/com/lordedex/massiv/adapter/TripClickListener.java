/*
 * Receives the whole trip list and the tapped row's adapter position.
 */
package com.lordedex.massiv.adapter;

import com.lordedex.api.impl.responses.TripActivity;

import java.util.List;

public interface TripClickListener {

    void onTripSelected(List<TripActivity> trips, int position);
}
