/*
 * Lists sort options, one row per CarSort entry, showing its name. The first row always carries a
 * dropdown arrow. The row at mSelectedPosition gets the selected background drawable, and every
 * other row gets the plain one. setSelectedPosition stores the new choice and redraws, so getView
 * moves the highlight.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.CarSort;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts at 0, so the first option is highlighted until setSelectedPosition is called.
     */
    private int mSelectedPosition = 0;

    private ArrayList<CarSort> mSortList;

    public SortAdapter(Context context, ArrayList<CarSort> sortList) {
        mContext = context;
        mSortList = sortList;
    }

    @Override
    public int getCount() {
        return mSortList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list is set; otherwise an out-of-range index throws from
        // ArrayList.get.
        return mSortList != null ? mSortList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void refill(Context context, ArrayList<CarSort> sortList) {
        mContext = context;
        mSortList = sortList;

        notifyDataSetChanged();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row gets its views looked up; a recycled row carries its
        // ViewHolder in the tag.
        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_sort_search, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.rlSortItem = (RelativeLayout) vi.findViewById(R.id.rlSortItem);
            viewHolder.titleTextView = (RobotoTextView) vi.findViewById(R.id.tvTitle);
            viewHolder.dropdownArrowImageView = (ImageView) vi.findViewById(R.id.ivDropdownArrow);

            vi.setTag(viewHolder);
        }

        CarSort item = mSortList.get(position);

        if (item != null) {

            ViewHolder viewHolder = (ViewHolder) vi.getTag();

            viewHolder.titleTextView.setText(item.getName());

            // The arrow depends on position alone: row 0 shows it and every other row hides it,
            // and it is set every time because rows are recycled.
            if (position == 0) {
                viewHolder.dropdownArrowImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dropdownArrowImageView.setVisibility(View.GONE);
            }

            // Both branches set a background, so a recycled row never keeps the selected drawable
            // from an earlier position.
            if (mSelectedPosition == position) {
                viewHolder.rlSortItem.setBackgroundResource(R.drawable.select_sort_item_selector);
            } else {
                viewHolder.rlSortItem.setBackgroundResource(R.drawable.sort_item_selector);
            }
        }

        return vi;

    }

    /**
     * Redrawing lets getView move the selected background from the old row to the new one.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }


    /**
     * Child views of one sort row, cached in the row's tag.
     */
    static class ViewHolder {
        RelativeLayout rlSortItem;
        ImageView dropdownArrowImageView;
        RobotoTextView titleTextView;
    }
}
