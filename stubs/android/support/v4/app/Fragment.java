// Stand-in for the support library's Fragment (not served): the platform's android.app.Fragment.
package android.support.v4.app;

/**
 * A platform Fragment, unlike the support library's, so the platform fragment manager accepts it
 * directly.
 */
@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
