/*
 * Serves the average widget's list: every binding gets a new WidgetAverageFactory, and the intent
 * is not read.
 */
package com.gmail.gmaniliapp.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widgets.remote.views.factories.WidgetAverageFactory;

public class WidgetAverageService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetAverageFactory();
    }
}
