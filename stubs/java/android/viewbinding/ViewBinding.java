// Stand-in for com.android.databinding:viewbinding (served by no registry here): the one-method interface that the
// data-binding runtime's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
