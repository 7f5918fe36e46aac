// Stand-in for AndroidX AppCompat (androidx.appcompat, served from Google's repository, not Maven
// Central): the base class that Cordova 10's CordovaActivity extends and that CordovaInterface hands
// out. Cordova only calls Activity methods on it, so it is a plain Activity here.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
