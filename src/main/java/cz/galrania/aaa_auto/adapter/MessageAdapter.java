/*
 * Binds each Message to an inflated item_message row and caches the row's views in a ViewHolder
 * stored as the view's tag, so a recycled row skips the findViewById calls. Count, items and ids
 * are read straight from the shared list on every call.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.Message;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

/**
 * List of the user's messages: title, description and, for a new message, a marker and a bold
 * title. The list is kept by reference, so the caller's changes appear after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Message> mMessages;

    public MessageAdapter(Context c, ArrayList<Message> messages) {
        this.mContext = c;
        this.mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable: once the list is reordered or
        // shortened, the same id names a different message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only a freshly inflated row needs a holder; a recycled convertView already carries one
        // in its tag.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.vNew = v.findViewById(R.id.vNew);
            holder.tvTitle = (RobotoTextView) v.findViewById(R.id.tvTitle);
            holder.tvDescription = (RobotoTextView) v.findViewById(R.id.tvDescription);
            v.setTag(holder);
        }

        Message message = mMessages.get(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.tvTitle.setText(message.getTitle());
        // Typeface and marker are set on every bind, not only for new messages, because a recycled
        // row keeps its last state: a row that showed a new message would otherwise stay bold for
        // a read one.
        holder.tvTitle.setTypeface(null, message.isNew() ? Typeface.BOLD : Typeface.NORMAL);
        holder.tvDescription.setText(message.getDescription());
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // between new and read messages.
        holder.vNew.setVisibility(message.isNew() ? View.VISIBLE : View.INVISIBLE);

        return v;
    }

    static class ViewHolder {
        View vNew;
        RobotoTextView tvTitle;
        RobotoTextView tvDescription;
    }
}
