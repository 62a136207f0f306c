// Stand-in for a spinner view of an obfuscated library (not available): an indeterminate
// ProgressBar.
package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

public class AdvancedProgressBar extends ProgressBar {
    public AdvancedProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
