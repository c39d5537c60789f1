package com.dev.simcontactsmanager.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, MyWidgetProviderDialer.class);
    // The incoming intent's action and extras are ignored; only MyWidgetProviderDialer is
    // targeted, with an update that rebinds its placed widgets.
    context.sendBroadcast(updateIntent);
  }

}
