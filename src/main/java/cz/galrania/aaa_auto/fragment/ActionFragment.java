/*
 * Shows the actions stored in the local ActionDb table as a list, or a "no results" text when the
 * table is empty. onCreateView inflates the layout, applies the current language's text and then
 * builds the list from the database. Tapping a row logs an analytics event and asks MainActivity
 * to show an ActionDetailFragment, passing the row wrapped in an Action. The instance is retained
 * across configuration changes, so its fields outlive the views, and any requests still held by
 * mRequestManager are cancelled in onDestroy.
 */
package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.AutoApplication;
import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.adapter.ActionAdapter;
import cz.galrania.aaa_auto.client.ApiCall;
import cz.galrania.aaa_auto.client.OnApiCallListener;
import cz.galrania.aaa_auto.client.RequestManager;
import cz.galrania.aaa_auto.client.ResponseStatus;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionFragment extends TaskFragment implements OnApiCallListener {

    /**
     * Map key under which the tapped Action is handed to showFragment.
     */
    private final String ACTION_ITEM = "action";
    private View mRootView;
    private RequestManager mRequestManager = new RequestManager();
    /**
     * The same list instance is given to the adapter and later refilled in place, followed by
     * notifyDataSetChanged, rather than being replaced.
     */
    private ArrayList<ActionDb> mActions = new ArrayList<>();
    private ActionAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Because onCreateView still runs again after rotation, the list is reloaded from the
        // database each time the view is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_action, container, false);

        setHasOptionsMenu(true);
        // Both helpers read mRootView, so they must run after the inflate above.
        setLang();
        getActions();

        return mRootView;
    }

    private void setLang() {

        // With no language loaded, the empty-list text keeps whatever the layout defines.
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            TextView tvNoItems = (TextView) mRootView.findViewById(R.id.tvNoAction);
            tvNoItems.setText(lang.getActionsNoResults());
        }
    }

    private void getActions() {

        mAdapter = new ActionAdapter(getActivity(), mActions);
        ListView lvActions = (ListView) mRootView.findViewById(R.id.lvAction);
        lvActions.setAdapter(mAdapter);
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_list_item_click_action, R.string.analytics_actions_view_label_action_click);

                MainActivity activity = (MainActivity) getActivity();

                HashMap<String, Serializable> map = new HashMap<>();

                // The ListView position indexes mActions directly because the adapter is built
                // over that list, so tapping the third row passes mActions.get(2).
                map.put(ACTION_ITEM, new Action(mActions.get(position)));

                // The cast requires the host activity to be MainActivity; any other host throws
                // ClassCastException.
                activity.showFragment(new ActionDetailFragment(), true, map);
            }
        });

        // Loads every row with no ordering clause, so row order is whatever the query returns.
        List<ActionDb> list = new Select().from(ActionDb.class).execute();
        // A null or empty result hides the list and shows the no-results text instead.
        if (list != null && !list.isEmpty()) {

            mActions.clear();
            mActions.addAll(list);

            mAdapter.notifyDataSetChanged();

        } else {

            lvActions.setVisibility(View.GONE);
            TextView tvNoItems = (TextView) mRootView.findViewById(R.id.tvNoAction);
            tvNoItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing the menu removes items already added, so this screen shows no options of its
        // own.
        if (menu != null) {
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApiCallRespond(final ApiCall call, ResponseStatus status, Response response) {

        // Finishing the call is routed through runTaskCallback rather than done directly on this
        // callback's thread.
        runTaskCallback(new Runnable() {
            @Override
            public void run() {

                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onApiCallFail(final ApiCall call, ResponseStatus status, boolean isTerminate) {

        runTaskCallback(new Runnable() {
            @Override
            public void run() {

                mRequestManager.finishRequest(call);
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Cancels any requests still tracked when the fragment is finally destroyed.
        mRequestManager.cancelAllRequests();
    }

    @Override
    public void onStart() {

        super.onStart();

        AutoApplication.getInstance().sendView(R.string.analytics_actions_view);
    }
}
