package com.dev.simcontactsmanager.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Intent serviceTest = new Intent(context, MyWidgetProviderDialer.class);
    // The incoming intent's action and extras are ignored; only MyWidgetProviderDialer is
    // targeted.
    context.startService(serviceTest);
  }

}
