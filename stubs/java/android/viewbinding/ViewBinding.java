package android.viewbinding;

import android.view.View;

/** Stand-in for com.android.databinding:viewbinding (served by no registry here); ViewDataBinding implements it. */
public interface ViewBinding {
    View getRoot();
}
