// Stand-in for ActiveAndroid's Application: the application class that opens the database.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Unlike ActiveAndroid's, this class never disposes the database in onTerminate.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
