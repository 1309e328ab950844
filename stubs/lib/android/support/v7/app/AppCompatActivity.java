// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity (not served
// here): the app uses nothing of it beyond being a FragmentActivity, so that is all it is.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
