/*
 * Abstract binding for the fragment_abonus_layout layout. It exposes twenty of the layout's views
 * as fields: two buttons, an EditText, a Switch and sixteen TextViews. The static inflate and bind
 * overloads all pass that layout id to ViewDataBinding. The overloads without a component argument
 * use DataBindingUtil's default component. A concrete subclass pulls the views out of the inflated
 * tree and hands them to the constructor.
 */
package com.vallatia.supernest.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.vallatia.supernest.R;

public abstract class FragmentAbonusLayoutBinding extends ViewDataBinding {
    /**
     * Each view field is public and final and is set once in the constructor, so callers reach the
     * views directly instead of looking them up by id.
     */
    public final Button btnAction;
    public final Button btnGet;
    public final TextView dividingPool;
    /**
     * The input field, typed as a plain EditText.
     */
    public final EditText etInput;
    /**
     * The only Switch in the binding.
     */
    public final Switch switchButton;
    public final TextView tvApproveState;
    public final TextView tvApproveText;
    public final TextView tvAvailableEth;
    public final TextView tvContractAddress;
    public final TextView tvInPort;
    public final TextView tvLevelBalance;
    public final TextView tvMyRate;
    public final TextView tvNestAmout;
    public final TextView tvOfferTitle;
    public final TextView tvOldAbonus;
    public final TextView tvOutPort;
    public final TextView tvSavedNest;
    public final TextView tvTime;
    public final TextView tvTimeTag;
    public final TextView tvTotalCirculateNest;
    /**
     * Views must be passed in the field order shown. Sixteen of them are TextViews, so swapping
     * two of those would compile and silently bind the wrong view.
     */
    protected FragmentAbonusLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
         Button btnAction, Button btnGet, TextView dividingPool, EditText etInput, Switch switchButton,
         TextView tvApproveState, TextView tvApproveText, TextView tvAvailableEth,
         TextView tvContractAddress, TextView tvInPort, TextView tvLevelBalance, TextView tvMyRate,
         TextView tvNestAmout, TextView tvOfferTitle, TextView tvOldAbonus, TextView tvOutPort,
         TextView tvSavedNest, TextView tvTime, TextView tvTimeTag, TextView tvTotalCirculateNest) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAction = btnAction;
        this.btnGet = btnGet;
        this.dividingPool = dividingPool;
        this.etInput = etInput;
        this.switchButton = switchButton;
        this.tvApproveState = tvApproveState;
        this.tvApproveText = tvApproveText;
        this.tvAvailableEth = tvAvailableEth;
        this.tvContractAddress = tvContractAddress;
        this.tvInPort = tvInPort;
        this.tvLevelBalance = tvLevelBalance;
        this.tvMyRate = tvMyRate;
        this.tvNestAmout = tvNestAmout;
        this.tvOfferTitle = tvOfferTitle;
        this.tvOldAbonus = tvOldAbonus;
        this.tvOutPort = tvOutPort;
        this.tvSavedNest = tvSavedNest;
        this.tvTime = tvTime;
        this.tvTimeTag = tvTimeTag;
        this.tvTotalCirculateNest = tvTotalCirculateNest;
    }
    /**
     * The inflated view is added to root only when attachToRoot is true; the default component is
     * used.
     */
    public static FragmentAbonusLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static FragmentAbonusLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal inflates the layout and returns the binding the library creates for it.
        return ViewDataBinding.<FragmentAbonusLayoutBinding>inflateInternal(inflater, R.layout.fragment_abonus_layout, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent, so the result is unattached and gets no layout params from a
     * parent.
     */
    public static FragmentAbonusLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static FragmentAbonusLayoutBinding inflate(LayoutInflater inflater, Object component) {
        // The null root and false flag give the same unattached inflation as the overload above.
        return ViewDataBinding.<FragmentAbonusLayoutBinding>inflateInternal(inflater, R.layout.fragment_abonus_layout, null, false, component);
    }
    /**
     * Binds a view that was already inflated from fragment_abonus_layout, using the default
     * component.
     */
    public static FragmentAbonusLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static FragmentAbonusLayoutBinding bind(View view, Object component) {
        // The cast relies on the view having come from this layout.
        return (FragmentAbonusLayoutBinding)bind(component, view, R.layout.fragment_abonus_layout);
    }
}
