/*
 * Concrete binding for fragment_abonus_layout. A static table gives each id'd view a slot from 1
 * to 20, and mapBindings fills a 21-slot array from the inflated tree. The constructor passes the
 * slots to the superclass in its parameter order and keeps slot 0 as the root LinearLayout. With
 * no variables or expressions, executeBindings only clears the dirty flag.
 */
package com.vallatia.supernest.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.vallatia.supernest.R;

public class FragmentAbonusLayoutBindingImpl extends FragmentAbonusLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each slot number here is read back by index in the private constructor, so renumbering
        // an entry means changing the matching cast there.
        sViewsWithIds.put(R.id.tv_contract_address, 1);
        sViewsWithIds.put(R.id.tv_offer_title, 2);
        sViewsWithIds.put(R.id.dividing_pool, 3);
        sViewsWithIds.put(R.id.tv_available_eth, 4);
        sViewsWithIds.put(R.id.tv_level_balance, 5);
        sViewsWithIds.put(R.id.btn_get, 6);
        sViewsWithIds.put(R.id.tv_time_tag, 7);
        sViewsWithIds.put(R.id.tv_time, 8);
        sViewsWithIds.put(R.id.tv_total_circulate_nest, 9);
        sViewsWithIds.put(R.id.tv_saved_nest, 10);
        sViewsWithIds.put(R.id.tv_my_rate, 11);
        sViewsWithIds.put(R.id.tv_in_port, 12);
        sViewsWithIds.put(R.id.tv_out_port, 13);
        sViewsWithIds.put(R.id.et_input, 14);
        sViewsWithIds.put(R.id.tv_nest_amout, 15);
        sViewsWithIds.put(R.id.btn_action, 16);
        sViewsWithIds.put(R.id.tv_old_abonus, 17);
        sViewsWithIds.put(R.id.tv_approve_text, 18);
        sViewsWithIds.put(R.id.switch_button, 19);
        sViewsWithIds.put(R.id.tv_approve_state, 20);
    }
    private final LinearLayout mboundView0;

    public FragmentAbonusLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 21 is the root in slot 0 plus twenty id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentAbonusLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. btn_action is slot 16
        // and comes first, btn_get is slot 6 and comes second, and dividing_pool is slot 3 and
        // comes third.
        super(bindingComponent, root, 0
            , (Button) bindings[16]
            , (Button) bindings[6]
            , (TextView) bindings[3]
            , (EditText) bindings[14]
            , (Switch) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[18]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[12]
            , (TextView) bindings[5]
            , (TextView) bindings[11]
            , (TextView) bindings[15]
            , (TextView) bindings[2]
            , (TextView) bindings[17]
            , (TextView) bindings[13]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // The binding starts out pending, so a first pass of executeBindings is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag needed, since there are no variables to track.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variables are declared, so any id is reported as set and the value is ignored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty because no observable fields are tracked; the constructor passes 0
        // as the field count.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set until invalidateAll in the constructor narrows them to bit 0; executeBindings
     * resets them to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
