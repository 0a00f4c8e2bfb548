package cz.galrania.aaa_auto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.task.TaskFragment;
import cz.galrania.aaa_auto.utility.Preferences;

/**
 * The "My AAA" hub, root of drawer item 4: three rows that open login (no token stored) or the
 * profile, the messages and the settings. Each opens with showFragment(x, true), so it is tagged
 * by its class name and Back returns here. Login, registration and logout pop back to this hub,
 * whose view is then created again with the row fitting the new token.
 */
public class MyAAAFragment extends TaskFragment {

    /**
     * Boolean argument set by MainActivity for a push start: the messages open at once.
     */
    private static final String MESSAGES = "messages";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation, so Back from the messages stays on the hub.
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null && args.getBoolean(MESSAGES)) {
            show(new MessagesFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_aaa, container, false);
        TextView tvProfile = (TextView) rootView.findViewById(R.id.tvProfile);
        TextView tvMessages = (TextView) rootView.findViewById(R.id.tvMessages);
        TextView tvSettings = (TextView) rootView.findViewById(R.id.tvSettings);

        // A logout the server answered blanks the token, so an empty token counts as none.
        final boolean logged = !TextUtils.isEmpty(new Preferences(getActivity()).getUserToken());
        Lang lang = LangSingleton.getInstance().getLang();
        if (lang != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(lang.getMyAAATitle());
            tvProfile.setText(logged ? lang.getProfileTitle() : lang.getLoginTitle());
            tvMessages.setText(lang.getMessagesTitle());
            tvSettings.setText(lang.getSettingsTitle());
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.my_aaa_title));
            tvProfile.setText(logged ? R.string.my_aaa_profile : R.string.my_aaa_login);
            tvMessages.setText(R.string.my_aaa_messages);
            tvSettings.setText(R.string.my_aaa_settings);
        }

        tvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(logged ? new ProfileFragment() : new LoginFragment());
            }
        });
        tvMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new MessagesFragment());
            }
        });
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new SettingsFragment());
            }
        });
        return rootView;
    }

    private void show(Fragment fragment) {
        ((MainActivity) getActivity()).showFragment(fragment, true);
    }
}
