/*
 * Keeps the constructed Application in a static field, so classes without a Context can reach
 * resources.
 */
package fenrelia.sltheme.ubuntu2013;

import android.app.Application;

public class myApp extends Application {


    static Application self;
    public myApp() {

        self = this;
    }
    public static Application getAppContext()
    {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
