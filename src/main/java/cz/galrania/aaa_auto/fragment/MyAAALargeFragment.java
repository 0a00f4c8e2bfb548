package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;

/**
 * The large "My AAA" hub, root of drawer item 5: a column of three rows (login when no token is
 * stored, else the profile; the messages; the settings). The rows put the account screens into
 * MainLargeActivity's side pane through showMyAAAFragment, as the account screens do themselves.
 */
public class MyAAALargeFragment extends TaskFragment {

    private static final int POSITION = 5;

    /**
     * Boolean argument for a push start: the messages open at once.
     */
    private static final String MESSAGES = "messages";

    private TextView mTvProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_aaa_large, container, false);
        mTvProfile = (TextView) rootView.findViewById(R.id.tvProfile);
        TextView tvMessages = (TextView) rootView.findViewById(R.id.tvMessages);
        TextView tvSettings = (TextView) rootView.findViewById(R.id.tvSettings);

        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            ((MainLargeActivity) getActivity()).getSupportActionBar().setTitle(lang.getMyAAATitle());
            tvMessages.setText(lang.getMessagesTitle());
            tvSettings.setText(lang.getSettingsTitle());
        } else {
            ((MainLargeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.my_aaa_title));
            tvMessages.setText(R.string.my_aaa_messages);
            tvSettings.setText(R.string.my_aaa_settings);
        }
        setProfileRow();

        mTvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(isLogged() ? new ProfileLargeFragment() : new LoginLargeFragment());
            }
        });
        tvMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MessagesLargeFragment());
            }
        });
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsLargeFragment());
            }
        });

        // The pane is filled only for a new hub; after a rotation it keeps its restored screen.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null && args.getBoolean(MESSAGES)) {
                showFragment(new MessagesLargeFragment());
            } else {
                mTvProfile.performClick();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainLargeActivity) getActivity()).setMenuPosition(POSITION);
    }

    /**
     * Puts the fragment into the side pane.
     */
    private void showFragment(Fragment fragment) {
        ((MainLargeActivity) getActivity()).showMyAAAFragment(fragment, null);
    }

    /**
     * The first row follows the stored token; MainLargeActivity calls this for every screen put
     * into the pane, so a login or logout there shows at once.
     */
    public void setProfileRow() {
        Lang lang = LangSingleton.getInstance().getLang();
        boolean logged = isLogged();
        if (lang != null) {
            mTvProfile.setText(logged ? lang.getProfileTitle() : lang.getLoginTitle());
        } else {
            mTvProfile.setText(logged ? R.string.my_aaa_profile : R.string.my_aaa_login);
        }
    }

    /**
     * A logout nulls the token, and an empty token counts as none too (as in MyAAAFragment).
     */
    private boolean isLogged() {
        return !TextUtils.isEmpty(new Preferences(getActivity()).getUserToken());
    }
}
