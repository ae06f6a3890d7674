package com.vallatia.supernest.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages follow the order of fragments. labels is indexed by the same position, so it needs at least
 * as many entries.
 */
class FragmentAdapter(
    fm: FragmentManager,
    fragments: Array<Fragment>,
    labels: Array<String>
) :
    FragmentStatePagerAdapter(fm) {

    private var mFragments: Array<Fragment>? = fragments
    private var mIndicatorLabelList: Array<String>? = labels

    override fun getItem(position: Int): Fragment {
        return this.mFragments!![position]
    }

    override fun getCount(): Int {
        return this.mFragments?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (this.mIndicatorLabelList == null) {
            super.getPageTitle(position)
        } else {
            this.mIndicatorLabelList!![position]
        }
    }
}
