// Stand-in for AppCompat's AppCompatActivity (the support library is not served by the registries
// here). ListActivity uses only what Activity already has.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
