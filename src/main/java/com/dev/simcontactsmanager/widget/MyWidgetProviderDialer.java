package com.dev.simcontactsmanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dev.simcontactsmanager.Dialer_Activity;
import com.dev.simcontactsmanager.R;

public class MyWidgetProviderDialer extends AppWidgetProvider
{
  private static final String DIALER_ACTION = "DIALER_ACTIVITY";

  protected PendingIntent createActionIntent(Context context, String action)
  {
    Intent intent = new Intent(context, getClass());

    intent.setAction(action);

    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }


  @Override
  public void onDeleted(Context ctxt, int[] appWidgetIds)
  {
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    //Identify your clicked Widget with help of Intent Action and get your Intent Object
    if (intent.getAction().startsWith(DIALER_ACTION))
    {
      // your onClick action is here
      Intent in = new Intent(context, Dialer_Activity.class);
      in.putExtra("TAG", "FROM_WIDGET");
      //You need to specify a proper flag for the intent. Instead of adding the
      // activity to the current task, we want to always create a new task for it.
      in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(in);
    }

    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    ComponentName cn = new ComponentName(context, MyWidgetProviderDialer.class);
    int[] appWidgetIds = mgr.getAppWidgetIds(cn);

    // Any broadcast this provider receives rebinds the click intents on all of its placed widgets,
    // so clicks keep working.
    if (appWidgetIds.length > 0)
    {
      new MyWidgetProviderDialer().onUpdate(context, mgr, appWidgetIds);
    }
     super.onReceive(context, intent);
  }



  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    for (int id : appWidgetIds)
    {
      RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_dialer);

      // The widget id is appended to the action so each widget instance gets its own
      // PendingIntent; with equal actions and request code 0 they would all share one.
      updateViews.setOnClickPendingIntent(R.id.layWidgetMain, createActionIntent(context, DIALER_ACTION + id));
      appWidgetManager.updateAppWidget(id, updateViews);
    }

      super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

}
