/*
 * Abstract binding for the activity_old_profit layout that exposes five of its views as fields.
 * The static inflate and bind methods all pass that layout id to ViewDataBinding. The overloads
 * without a component argument use DataBindingUtil's default component. A concrete subclass
 * supplies the views through the constructor.
 */
package com.vallatia.supernest.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallatia.supernest.R;

public abstract class ActivityOldProfitBinding extends ViewDataBinding {
    /**
     * Each view field is set once in the constructor, so callers reach the views directly instead
     * of looking them up by id.
     */
    public final Button btnGetBack;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    public final TextView tvContractAddress;
    public final TextView tvSavedNest;
    /**
     * Views must be passed in the field order shown. Three share the TextView type, so a swap
     * would compile without error.
     */
    protected ActivityOldProfitBinding(Object _bindingComponent, View _root, int _localFieldCount,
         Button btnGetBack, Toolbar toolbar, TextView toolbarTitle, TextView tvContractAddress,
         TextView tvSavedNest) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnGetBack = btnGetBack;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.tvContractAddress = tvContractAddress;
        this.tvSavedNest = tvSavedNest;
    }
    /**
     * The inflated view is added to root only when attachToRoot is true.
     */
    public static ActivityOldProfitBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ActivityOldProfitBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates the layout and returns the binding the library creates for it.
        return ViewDataBinding.<ActivityOldProfitBinding>inflateInternal(inflater, R.layout.activity_old_profit, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the result is unattached and gets no layout params from a
     * parent.
     */
    public static ActivityOldProfitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ActivityOldProfitBinding inflate(LayoutInflater inflater, Object component) {
        // The null root and false flag give the same unattached inflation as the overload above.
        return ViewDataBinding.<ActivityOldProfitBinding>inflateInternal(inflater, R.layout.activity_old_profit, null, false, component);
    }
    /**
     * The view must come from inflating activity_old_profit.
     */
    public static ActivityOldProfitBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ActivityOldProfitBinding bind(View view, Object component) {
        // The cast relies on the view having come from this layout.
        return (ActivityOldProfitBinding)bind(component, view, R.layout.activity_old_profit);
    }
}
