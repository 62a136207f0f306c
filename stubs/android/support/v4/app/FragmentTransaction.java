// Stand-in for the support library's FragmentTransaction (not served): wraps the platform's
// android.app.FragmentTransaction.
package android.support.v4.app;

/**
 * Offers only replace and commitAllowingStateLoss, unlike the support library's.
 */
@SuppressWarnings("deprecation")
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
