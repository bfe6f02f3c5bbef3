package com.ht.adsdk;

import android.app.Application;

import ad.controller.AdController;

public class HTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdController.getInstance().initConfig(this);
    }
}
