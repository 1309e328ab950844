/*
 * Defines an AsyncTask whose background step does nothing and returns null.
 */
package com.kd8341.microshipping.eventbus;

import android.os.AsyncTask;

public class BaseEvent extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {

        return null;
    }

}
