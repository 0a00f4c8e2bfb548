/*
 * Shows a list of ActionDb entries as rows of the item_action layout, each row showing the entry's
 * title and perex. Each row is inflated once and its two text views are cached in a ViewHolder
 * stored as the view's tag, so a recycled row only has its text reset. refill swaps in a new
 * context and list and asks the attached list to redraw. setSelectedPosition stores an index,
 * which getSelectedPosition returns, and also triggers a redraw.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class ActionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ActionDb> mActionList;

    private int mSelectedPosition = 0;

    public ActionAdapter(Context c,	ArrayList<ActionDb> actionList) {
        this.mContext = c;
        this.mActionList = actionList;
    }

    @Override
    public int getCount() {
        return mActionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActionList != null ? mActionList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void refill(Context c, ArrayList<ActionDb> actionList) {
        this.mContext = c;
        this.mActionList = actionList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means the list has no recycled row to reuse, so this is the only
        // place the layout is inflated and the holder is built.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_action, null);

            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (RobotoTextView) v.findViewById(R.id.tvTitle);
            holder.tvText = (RobotoTextView) v.findViewById(R.id.tvText);
            v.setTag(holder);
        }

        // A null entry skips binding, so a recycled row keeps the text of the entry it showed
        // before.
        ActionDb action = mActionList.get(position);

        if(action != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.tvTitle.setText(action.getTitle());
            holder.tvText.setText(action.getPerex());
        }

        return v;
    }

    static class ViewHolder {
        RobotoTextView tvTitle;
        RobotoTextView tvText;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;

        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
