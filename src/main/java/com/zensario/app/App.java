/*
 * Application class that only inherits MultiDexApplication's behavior and adds none of its own.
 */
package com.zensario.app;

import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication{


    public App (){

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


}
