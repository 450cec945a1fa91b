/*
 * Invalidates the options menu through the superclass, then calls an empty onOptionsMenuInvalidate
 * hook that subclasses can override.
 */
package android.support.v4.app;

public class MenuFragmentActivity extends FragmentActivity {


    void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();

        onOptionsMenuInvalidate();
    }

    protected void onOptionsMenuInvalidate() {
    }

}
