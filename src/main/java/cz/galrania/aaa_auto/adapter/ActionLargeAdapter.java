/*
 * Shows ActionDb entries as rows of the item_action_large layout and highlights the row at the
 * selected position. getView reuses recycled rows through a ViewHolder tag, sets the title and
 * perex, and then paints either the selected style or the normal style. setSelectedPosition stores
 * the index and triggers a redraw, so the highlight moves on the next layout pass. refill replaces
 * the context and list the same way.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class ActionLargeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ActionDb> mActionList;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until another
     * position is set.
     */
    private int mSelectedPosition = 0;

    public ActionLargeAdapter(Context c, ArrayList<ActionDb> actionList) {
        this.mContext = c;
        this.mActionList = actionList;
    }

    @Override
    public int getCount() {
        return mActionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActionList.get(position);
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

        if(v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_action_large, null);

            ViewHolder holder = new ViewHolder();
            holder.tvTitle = (RobotoTextView) v.findViewById(R.id.tvTitle);
            holder.tvText = (RobotoTextView) v.findViewById(R.id.tvText);
            holder.llAction = (LinearLayout) v.findViewById(R.id.llAction);

            v.setTag(holder);
        }

        ActionDb action = mActionList.get(position);

        if(action != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tvTitle.setText(action.getTitle());
            holder.tvText.setText(action.getPerex());

            // Both branches set the background and both text colours because rows are recycled.
            // For example, with position 2 selected, the row view used for 2 may later be reused
            // for position 5. The else branch must then reset it to button_selector and the action
            // colours, or the old highlight would stay.
            if(mSelectedPosition == position) {
                holder.llAction.setBackgroundResource(R.color.search_result_selected);

                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.global_white));
                holder.tvText.setTextColor(mContext.getResources().getColor(R.color.global_white));
            } else {
                holder.llAction.setBackgroundResource(R.drawable.button_selector);

                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.action_title));
                holder.tvText.setTextColor(mContext.getResources().getColor(R.color.action_text));
            }
        }

        return v;
    }

    static class ViewHolder {
        RobotoTextView tvTitle;
        RobotoTextView tvText;
        LinearLayout llAction;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;

        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

}
