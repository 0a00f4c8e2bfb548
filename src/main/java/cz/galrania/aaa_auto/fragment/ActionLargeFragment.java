/*
 * Shows the stored ActionDb rows as a list beside a detail pane, for the large-screen
 * MainLargeActivity. After the list is filled, initActionDetail selects a starting row, either the
 * one whose id matches the "action_id" argument or the first row. Each selection, initial or
 * tapped, highlights the row in the adapter and asks the activity to show that action's detail.
 * onResume tells the activity which menu entry to mark as current.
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
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.adapter.ActionLargeAdapter;
import cz.galrania.aaa_auto.entity.Action;
import cz.galrania.aaa_auto.entity.ActionDb;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActionLargeFragment extends TaskFragment {

    /**
     * Menu index sent to setMenuPosition on every resume.
     */
    private final int POSITION = 6;
    private final String ACTION_ITEM = "action";
    /**
     * Argument key for the action to preselect; a missing key reads as -1, meaning no
     * preselection.
     */
    private final String ACTION_ID = "action_id";
    private View mRootView;
    private ArrayList<ActionDb> mActions = new ArrayList<>();
    private ActionLargeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_action_large, container, false);

        setHasOptionsMenu(true);
        setLang();
        getActions();

        return mRootView;
    }

    private void setLang() {

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            TextView tvNoItems = (TextView) mRootView.findViewById(R.id.tvNoAction);
            tvNoItems.setText(lang.getActionsNoResults());
        }
    }

    private void getActions() {

        mAdapter = new ActionLargeAdapter(getActivity(), mActions);
        ListView lvActions = (ListView) mRootView.findViewById(R.id.lvAction);
        lvActions.setAdapter(mAdapter);
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AutoApplication.getInstance().sendEvent(R.string.analytics_actions_view_category, R.string.analytics_list_item_click_action, R.string.analytics_actions_view_label_action_click);

                setActionDetail(position);
            }
        });

        List<ActionDb> list = new Select().from(ActionDb.class).execute();
        if (list != null && !list.isEmpty()) {

            mActions.clear();
            mActions.addAll(list);

            mAdapter.notifyDataSetChanged();

            // Runs only after mActions is filled, because setActionDetail ignores positions beyond
            // the list's end.
            initActionDetail();

        } else {

            lvActions.setVisibility(View.GONE);
            TextView tvNoItems = (TextView) mRootView.findViewById(R.id.tvNoAction);
            tvNoItems.setVisibility(View.VISIBLE);
        }
    }

    private void initActionDetail() {

        Bundle extras;
        if ((extras = getArguments()) != null) {

            int id = extras.getInt(ACTION_ID, -1);

            // Zero counts as a real id here; only negative values fall back to the first row.
            if (id >= 0) {

                boolean find = false;
                int position = 0;
                // Linear scan in which position counts skipped rows, so it equals the matching
                // index: for ids [12, 7, 30] and id 7 the loop breaks with position 1.
                Iterator it = mActions.iterator();
                while (it.hasNext()) {

                    ActionDb item = (ActionDb) it.next();

                    if (item.getActionId() == id) {

                        find = true;
                        break;
                    }

                    position++;
                }

                // When no id matches, position has reached the list size, so the first row is used
                // instead.
                if (find) {
                    setActionDetail(position);
                } else {
                    setActionDetail(0);
                }

            } else {

                setActionDetail(0);
            }

        } else {

            setActionDetail(0);
        }
    }

    private void setActionDetail(int position) {

        // Guards the index; with an empty list nothing is selected and no detail is shown.
        if (mActions.size() > position) {

            if (mAdapter != null) {
                mAdapter.setSelectedPosition(position);
            }

            // The cast requires the host to be MainLargeActivity.
            MainLargeActivity activity = (MainLargeActivity) getActivity();

            HashMap<String, Serializable> map = new HashMap<>();

            map.put(ACTION_ITEM, new Action(mActions.get(position)));

            // Unlike the phone list, the detail is shown through the activity's own method instead
            // of pushing a new fragment.
            activity.showActionDetailFragment(map);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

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
    public void onStart() {

        super.onStart();

        AutoApplication.getInstance().sendView(R.string.analytics_actions_view);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Like the detail call, this casts the host to MainLargeActivity, and runs each time the
        // fragment resumes, so the menu marker is restored after returning to this screen.
        MainLargeActivity activity = (MainLargeActivity) getActivity();
        activity.setMenuPosition(POSITION);
    }
}
