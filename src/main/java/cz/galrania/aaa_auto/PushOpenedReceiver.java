package cz.galrania.aaa_auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

import cz.galrania.aaa_auto.activity.MainActivity;
import cz.galrania.aaa_auto.activity.MainLargeActivity;
import cz.galrania.aaa_auto.activity.StartActivity;

/**
 * Receives the push service's {@link PushManager#ACTION_MESSAGE_OPENED} broadcast, sent when the
 * user opens a push notification, and starts the main screen of the phone or the tablet UI with a
 * positive "fragment_type", which opens My AAA with the messages.
 */
public class PushOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, StartActivity.isTablet(context) ? MainLargeActivity.class : MainActivity.class);
        main.putExtra("fragment_type", 1);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(main);
    }
}
