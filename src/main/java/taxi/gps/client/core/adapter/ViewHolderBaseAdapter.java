package taxi.gps.client.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that inflates one row layout and keeps a holder H per row. The subclass creates
 * the holder and stores it as the row's tag; recycled rows get it back from the tag.
 */
public abstract class ViewHolderBaseAdapter<T, H> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<T> mItems;
    private final int mLayoutResId;

    public ViewHolderBaseAdapter(Context context, List<T> items, int layoutResId) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mLayoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        H holder;
        if (view == null) {
            view = mInflater.inflate(mLayoutResId, parent, false);
            holder = initViewHolder(view);
        } else {
            holder = (H) view.getTag();
        }
        bindView(view, holder, position);
        return view;
    }

    protected abstract H initViewHolder(View view);

    protected abstract void bindView(View view, H holder, int position);
}
