package net.jalnerex.mobile.hokage.notification;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import net.jalnerex.mobile.o2tv1.Backend;
import net.jalnerex.mobile.o2tv1.O2t;
import net.jalnerex.mobile.o2tv1.Storage;

/**
 * Gets this install's push token and sends it with the signed-in user's id to the backend.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(O2t.PACKAGE_NAME, "GCM");
        new Backend().sendDeviceToken(token, Storage.getInstance().getUser().id);
    }
}
