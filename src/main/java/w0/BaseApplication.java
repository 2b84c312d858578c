package w0;

import android.app.Application;

public class BaseApplication extends Application {
}
