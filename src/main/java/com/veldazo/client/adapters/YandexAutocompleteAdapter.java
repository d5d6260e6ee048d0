/*
 * Adapter listing Yandex geocoder results in the same two-line layout as the street adapter. The
 * geo object's name is shown as the first line and its description as the second. Unlike the
 * street adapter, the second line is never hidden. The holder, stored as the view's tag, keeps the
 * bound geo object for code handling a selection.
 */
package com.veldazo.client.adapters;

import android.content.Context;
import android.view.View;

import com.veldazo.client.R;

import java.util.List;

import taxi.gps.client.core.adapter.ViewHolderBaseAdapter;
import taxi.gps.client.core.network.yandex.YandexGeocoderResponse;
import taxi.gps.client.core.widget.RobotoTextView;

public class YandexAutocompleteAdapter extends ViewHolderBaseAdapter<YandexGeocoderResponse.Result, YandexAutocompleteAdapter.Holder> {

    public YandexAutocompleteAdapter(List<YandexGeocoderResponse.Result> list, Context context) {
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
        YandexGeocoderResponse.Result item = getItem(position);

        holder.first.setText(item.getGeoObject().getName());

        holder.second.setText(item.getGeoObject().getDescription());
        holder.geoObject = item.getGeoObject();
    }


    public static class Holder {

        public RobotoTextView first;
        public RobotoTextView second;
        public YandexGeocoderResponse.GeoObject geoObject;
    }

}
