/*
 * Receives the broadcast sent after the user picks a target in a share chooser and reports the
 * chosen app's package name to UEAnalitica in lower case. It reports "native" when the intent
 * carries no chosen component or the name is empty.
 */
package com.ue.projects.expansion.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ue.projects.framework.ueanalitica.analitica.UEAnalitica;

public class SharingBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName extra = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        String name = extra != null ? extra.getPackageName() : null;
        Log.d("SharingBroadCast", "onReceive: " + name);
        UEAnalitica.trackSharingAction(context, name != null && !TextUtils.isEmpty(name) ? name.toLowerCase() : "native");
    }
}
