/*
 * Draws the evaluations widget. Each instance gets a layout whose body opens MainActivity, whose
 * list is filled through WidgetEvaluationsService, and whose refresh button sends a broadcast back
 * to this provider. onReceive recognises that broadcast by its "SUBJECTSWIDGETID" int array and
 * runs onUpdate for those ids. Any other intent goes to the default dispatch.
 */
package com.gmail.gmaniliapp.widgets.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.widgets.services.WidgetEvaluationsService;

/**
 * Implementation of App Widget functionality - Evaluations.
 */
public class WidgetEvaluationsProvider extends AppWidgetProvider {

    /** Updates the widget. */
    private static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {        
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_evaluations);

        final Intent clickIntent = new Intent(context, MainActivity.class);
        // Request code 0 is the same for every widget, so all instances share this one
        // PendingIntent that opens the main screen.
        final PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, 0);
        rv.setOnClickPendingIntent(R.id.container, clickPI);

        final Intent serviceIntent = new Intent(context, WidgetEvaluationsService.class);
        rv.setRemoteAdapter(0, R.id.lv_evaluations, serviceIntent);

        // This array holds only this widget's id, so a tap on refresh redraws just this instance.
        final int[] subjectsWidgetId = new int[] {appWidgetId};
        // Named after this provider: newer Android versions give manifest receivers no implicit
        // broadcast.
        final Intent intent = new Intent(context, WidgetEvaluationsProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("SUBJECTSWIDGETID", subjectsWidgetId);
        
        // request code per widget, so each refresh button keeps its own widget id
        PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_refresh, broadcast);

        // This makes the list's factory reload its data, so every update refreshes the list
        // contents as well as the layout.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_evaluations);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The refresh broadcast carries ACTION_APPWIDGET_UPDATE but not EXTRA_APPWIDGET_IDS, so
        // the default handling would find no ids and do nothing; it has to be caught here.
        if (intent.hasExtra("SUBJECTSWIDGETID")) {
            final Bundle extras = intent.getExtras();
            
            if (extras != null) {
                final int[] appWidgetIds = extras.getIntArray("SUBJECTSWIDGETID");
                
                // The array is null if the extra holds a value of another type; the intent then
                // falls back to the default handling.
                if (appWidgetIds == null) {
                    super.onReceive(context, intent);
                } else {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            } else {
                super.onReceive(context, intent);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // With an empty array, no widget is redrawn.
        for (final int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
