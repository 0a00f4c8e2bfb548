/*
 * Feeds a drawer list that uses the large row layout with NavigationItem rows, each showing a
 * name, an optional count badge and an icon. getView reuses recycled rows, finds their subviews
 * once through a ViewHolder kept as the view tag, and then rebinds every field. The shared
 * mSelectedPosition picks the one row drawn with the pressed icon and the select color.
 * setSelectedPosition and refill call notifyDataSetChanged so visible rows are rebound.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.NavigationItem;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class NavigationLargeAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<NavigationItem> mNavigationList;
    /**
     * Index of the highlighted row, starting at the first. It is not checked against the list
     * size.
     */
    private int mSelectedPosition = 0;

    /**
     * Icons are looked up by row position, so only positions 0 to 6 have one, with the branches
     * icons at slot 4. Both arrays must list their slots in the same order.
     */
    private int[] mPicsNonChecked = new int[7];
    private int[] mPicsChecked = new int[7];

    public NavigationLargeAdapter(Context context, ArrayList<NavigationItem> mNavigationList) {
        mContext = context;
        this.mNavigationList = mNavigationList;

        mPicsNonChecked[0] = R.drawable.icn_menu_search_normal;
        mPicsNonChecked[1] = R.drawable.icn_menu_carpark_normal;
        mPicsNonChecked[2] = R.drawable.icn_menu_vykup_normal;
        mPicsNonChecked[3] = R.drawable.icn_menu_aaa_normal;
        mPicsNonChecked[4] = R.drawable.ic_branches_normal;
        mPicsNonChecked[5] = R.drawable.icn_menu_moje_normal;
        mPicsNonChecked[6] = R.drawable.icn_menu_akce_normal;

        mPicsChecked[0] = R.drawable.icn_menu_search_pressed;
        mPicsChecked[1] = R.drawable.icn_menu_carpark_pressed;
        mPicsChecked[2] = R.drawable.icn_menu_vykup_pressed;
        mPicsChecked[3] = R.drawable.icn_menu_aaa_pressed;
        mPicsChecked[4] = R.drawable.ic_branches_pressed;
        mPicsChecked[5] = R.drawable.icn_menu_moje_pressed;
        mPicsChecked[6] = R.drawable.icn_menu_akce_pressed;
    }

    @Override
    public int getCount() {
        return mNavigationList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNavigationList != null ? mNavigationList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the id 0.
        return 0;
    }

    public void refill(Context context, ArrayList<NavigationItem> mNavigationList) {
        mContext = context;
        this.mNavigationList = mNavigationList;
        // Without this call the list would keep drawing rows from the replaced list and context.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation and subview lookups run only when no recycled view is offered; a recycled
            // view already carries its ViewHolder tag.
            v = inflater.inflate(R.layout.drawer_list_item_large, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (RobotoTextView) v.findViewById(R.id.tvName);
            viewHolder.countTextView = (RobotoTextView) v.findViewById(R.id.tvCount);
            viewHolder.iconImageView = (ImageView) v.findViewById(R.id.ivIcon);
            v.setTag(viewHolder);
        }
        NavigationItem navigationItem = mNavigationList.get(position);
        if (navigationItem != null) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            viewHolder.nameTextView.setText(navigationItem.getName());
            // Both branches set visibility because a recycled view keeps its last row's state: a
            // count of 5 shows "5", while 0 or below hides the badge and frees its space.
            if (navigationItem.getCount() > 0) {
                viewHolder.countTextView.setText(String.valueOf(navigationItem.getCount()));
                viewHolder.countTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countTextView.setVisibility(View.GONE);
            }
            // With mSelectedPosition 4, for example, row 4 gets mPicsChecked[4], the pressed
            // branches icon, and the select color, and all other rows get their normal icons.
            if (mSelectedPosition == position) {
                viewHolder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.drawer_text_select));
                viewHolder.iconImageView.setImageResource(mPicsChecked[position]);
            } else {
                viewHolder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.drawer_text_default));
                viewHolder.iconImageView.setImageResource(mPicsNonChecked[position]);
            }

        }

        return v;
    }

    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
        // Redrawing all rows is what removes the highlight from the previously selected row.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    static class ViewHolder {
        RobotoTextView nameTextView;
        RobotoTextView countTextView;
        ImageView iconImageView;
    }

}
