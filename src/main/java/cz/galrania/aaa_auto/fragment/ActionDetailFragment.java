/*
 * Shows one Action in detail: its title in the action bar, an optional image, a description and an
 * optional button that opens the Action's url in a browser. onCreateView takes the Action from the
 * arguments, or from the first ActionDb row when there are none, and then setView binds it to the
 * views. The options menu is emptied, so this screen adds no items of its own.
 */
package cz.galrania.aaa_auto.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.widget.RobotoTextView;

public class ActionDetailFragment extends TaskFragment{

    private View mRootView;

    /**
     * Argument key under which the caller puts a Serializable Action.
     */
    private final String ACTION_ITEM = "action";

    private Action mAction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(
                R.layout.fragment_action_detail, container, false);

        setHasOptionsMenu(true);

        // Without arguments, the first row the ActionDb query returns stands in; the query sets no
        // order, so which row comes first is left to the database.
        if(getArguments() != null){
            mAction = (Action) getArguments().getSerializable(ACTION_ITEM);
        }else{
            ActionDb acDb = new Select().from(ActionDb.class).executeSingle();
            mAction = new Action(acDb);
        }

        setView();

        return mRootView;
    }

    private void setView() {
        // The cast ties this fragment to MainActivity; ActionDetailLargeFragment casts to
        // MainLargeActivity at this point instead.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(mAction.getTitle());

        ImageView ivImage = (ImageView) mRootView.findViewById(R.id.ivImage);
        RobotoTextView tvTitle = (RobotoTextView) mRootView.findViewById(R.id.tvTitle);
        RobotoTextView tvDescription = (RobotoTextView) mRootView.findViewById(R.id.tvDescription);
        RobotoTextView tvActionBtn = (RobotoTextView) mRootView.findViewById(R.id.tvActionBtn);
        LinearLayout llActionBtnBorder = (LinearLayout) mRootView.findViewById(R.id.llActionBtnBorder);
        LinearLayout llActionBtn = (LinearLayout) mRootView.findViewById(R.id.llActionBtn);


        // A null or empty image string sets the image view to GONE, so it takes no space;
        // otherwise PicassoHelper loads the image into it.
        if(mAction.getImage() != null && mAction.getImage().length() > 0){
            ivImage.setVisibility(View.VISIBLE);
            PicassoHelper.getPicasso(getContext(), mAction.getImage(), ivImage);
        }else{
            ivImage.setVisibility(View.GONE);
        }
        tvTitle.setText(mAction.getTitle());
        tvDescription.setText(mAction.getDescription());
        // The button border is shown only when there is a url to open; both null and empty hide
        // it.
        if(mAction.getUrl() != null && mAction.getUrl().length() > 0){
            llActionBtnBorder.setVisibility(View.VISIBLE);
        }else{
            llActionBtnBorder.setVisibility(View.GONE);
        }
        tvActionBtn.setText(mAction.getButtonTitle());
        llActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent before the browser intent starts, so the click is counted even
                // if starting the browser throws.
                AutoApplication.getInstance().sendEvent(R.string.analytics_action_detail_view_category, R.string.analytics_button_click_action, R.string.analytics_action_detail_view_label_button_click);
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAction.getUrl()));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing whatever the previous screen put in the menu leaves this screen with no options
        // items.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
