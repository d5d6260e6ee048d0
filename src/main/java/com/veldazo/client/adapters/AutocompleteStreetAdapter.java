/*
 * Adapter for street autocomplete results, rendered as two text lines per item. Each Street is run
 * through PlaceGoogleAnalyzer. When that yields a result, the first line shows the parsed street
 * and the second shows "city, country". Otherwise the raw description is shown and the second line
 * is hidden. The holder keeps the bound Street, so the view's tag gives access to the chosen item.
 */
package com.veldazo.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veldazo.client.R;
import com.veldazo.client.entities.Street;
import com.veldazo.client.utils.PlaceGoogleAnalyzer;

import java.util.List;

import taxi.gps.client.core.adapter.ViewHolderBaseAdapter;
import taxi.gps.client.core.widget.RobotoTextView;

@Deprecated
public class AutocompleteStreetAdapter extends ViewHolderBaseAdapter<Street, AutocompleteStreetAdapter.Holder> {

    public AutocompleteStreetAdapter(List<Street> list, Context context) {
        super(context, list, R.layout.item_autocomplete_street);
    }

    @Override
    protected Holder initViewHolder(View view) {
        Holder holder = new Holder();
        holder.first = (RobotoTextView) view.findViewById(R.id.item_street__first);
        holder.second = (RobotoTextView) view.findViewById(R.id.item_street__second);
        view.setTag(holder);
        return holder;
    }

    @Override
    protected void bindView(View view, Holder holder, int position) {
        Street street = getItem(position);

        PlaceGoogleAnalyzer.Result result = PlaceGoogleAnalyzer.getInstance().analyze(street);
        if (result != null && result.isValid()) {
            holder.second.setVisibility(View.VISIBLE);
        } else {
            holder.second.setVisibility(View.GONE);
        }

        // Falls back to the raw description when the analyzer returns null.
        holder.first.setText(result != null ? result.getStreet() : street.getDescription());

        String description = result != null ? buildDescriptionAddressLine(result.getCity(), result.getCountry()) : null;
        // This visibility decision overrides the one above, so the second line shows only when
        // city or country is non-empty.
        if (TextUtils.isEmpty(description)) {
            holder.second.setVisibility(View.GONE);
        } else {
            holder.second.setVisibility(View.VISIBLE);
            holder.second.setText(description);
        }

        holder.street = street;
    }

    /**
     * Joins the non-empty parts with ", ", e.g. ("Lviv", "Ukraine") gives "Lviv, Ukraine", (null,
     * "Ukraine") gives "Ukraine", and two empty parts give "".
     */
    private static final String buildDescriptionAddressLine(String city, String country) {
        StringBuilder sLine = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            sLine.append(city);
        }
        if (!TextUtils.isEmpty(country)) {
            if (TextUtils.isEmpty(sLine.toString())) {
                sLine.append(country);
            } else {
                sLine.append(", ").append(country);
            }
        }
        return sLine.toString();
    }

    public static class Holder {

        public RobotoTextView first;
        public RobotoTextView second;
        /**
         * Set on every bind, so the tag's holder always refers to the item currently shown in a
         * reused view.
         */
        public Street street;
    }

}
