/*
 * Keeps process-wide state in static fields: the application Context and a Typeface loaded once
 * from the "B Morvarid.ttf" asset, both read by the activities.
 */
package com.syroren.lalaiegarg;

import android.content.Context;
import android.graphics.Typeface;

import android.support.multidex.MultiDexApplication;

public class Apps extends MultiDexApplication {

    public static Context context;
    public static Typeface font;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
        context = this;
        font = Typeface.createFromAsset(getAssets(), "B Morvarid.ttf");
    }
}
