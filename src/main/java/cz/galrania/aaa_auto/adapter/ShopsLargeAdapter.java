/*
 * Lists shops in the larger row layout, one row per ShopDb entry, with name, street, a combined
 * postal code and city line, opening text and distance. getView reuses recycled rows through their
 * ViewHolder tag and fills them from the entry at the same position. refill swaps the list and
 * context, then redraws. The stored selected position is only kept for callers, and setting it
 * redraws the list.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.ShopDb;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopsLargeAdapter extends BaseAdapter {

    private ArrayList<ShopDb> mShops;
    private Context mContext;
    private int mSelectedPosition = 0;

    public ShopsLargeAdapter(Context context, ArrayList<ShopDb> shops) {
        mContext = context;
        mShops = shops;
    }

    @Override
    public int getCount() {
        return mShops.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list is set; with a list, an out-of-range index throws from
        // ArrayList.get.
        return mShops != null ? mShops.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The new context replaces the old one for inflation and the km string lookup.
     */
    public void refill(Context context, ArrayList<ShopDb> shops) {
        mContext = context;
        mShops = shops;

        notifyDataSetChanged();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are looked up once, when a row is inflated; a recycled row brings its ViewHolder
        // in the tag.
        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_shop_large, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.tvName = (RobotoTextView) vi.findViewById(R.id.tvName);
            viewHolder.tvOpen = (RobotoTextView) vi.findViewById(R.id.tvOpen);
            viewHolder.tvStreet = (RobotoTextView) vi.findViewById(R.id.tvStreet);
            viewHolder.tvCity = (RobotoTextView) vi.findViewById(R.id.tvCity);
            viewHolder.tvDistance = (RobotoTextView) vi.findViewById(R.id.tvDistance);

            vi.setTag(viewHolder);
        }

        ShopDb item = mShops.get(position);

        // A null entry leaves a recycled row with its previous texts.
        if (item != null) {

            ViewHolder viewHolder = (ViewHolder) vi.getTag();

            viewHolder.tvName.setText(item.getName());
            viewHolder.tvStreet.setText(item.getStreet());
            // This layout has no separate postal view, so the postal code and city share one line,
            // joined by a comma and a space.
            viewHolder.tvCity.setText(item.getPostal() + ", " + item.getCity());
            viewHolder.tvOpen.setText(item.getOpen());
            // Meters are converted to kilometres with at most one decimal, for example 1234 gives
            // "1.2 km". At 0 or less the distance text is cleared.
            if (item.getDistance() > 0.0f) {
                float fDistance = item.getDistance() / 1000.0f;
                viewHolder.tvDistance.setText(new DecimalFormat("#.#").format(fDistance) + " " + mContext.getString(R.string.km));
            } else {
                viewHolder.tvDistance.setText("");
            }
        }

        return vi;

    }

    /**
     * Stores the position and redraws the list.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Child views of one large shop row, cached in the row's tag.
     */
    static class ViewHolder {
        RobotoTextView tvName;
        RobotoTextView tvCity;
        RobotoTextView tvStreet;
        RobotoTextView tvOpen;
        RobotoTextView tvDistance;
    }
}
