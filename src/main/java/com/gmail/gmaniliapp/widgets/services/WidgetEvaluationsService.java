/*
 * For every binding of the evaluations list, this service returns a new WidgetEvaluationsFactory
 * built with the application context rather than the service, so the factory cannot reach the
 * service through its context.
 */
package com.gmail.gmaniliapp.widgets.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widgets.remote.views.factories.WidgetEvaluationsFactory;

/**
 * Provides the list views of the evaluations widget.
 */
public class WidgetEvaluationsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        return new WidgetEvaluationsFactory(getApplicationContext());
    }
}
