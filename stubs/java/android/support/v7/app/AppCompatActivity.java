/*
 * Stand-in for the support library's AppCompatActivity (appcompat-v7 is served only as an AAR,
 * which Maven puts on no class path). It is a plain Activity; getSupportActionBar hands back the
 * framework action bar of the manifest's theme, on which the app only calls hide().
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
