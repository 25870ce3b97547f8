// Stand-in for the support library's AppCompatActivity: a plain Activity (the support library is not available).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
