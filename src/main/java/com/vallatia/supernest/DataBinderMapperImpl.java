/*
 * Maps layout resource ids and view tags to binding objects for two layouts. getDataBinder turns a
 * layout id into a small local index through INTERNAL_LAYOUT_ID_LOOKUP, checks the view's tag, and
 * builds the matching binding. getLayoutId does the reverse lookup from tag to layout id, and
 * convertBrIdToString turns a BR id into its name. collectDependencies returns one further mapper
 * from the base adapters package. All lookup tables are static and are filled when their class
 * loads.
 */
package com.vallatia.supernest;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.vallatia.supernest.databinding.ActivityOldProfitBindingImpl;
import com.vallatia.supernest.databinding.FragmentAbonusLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYOLDPROFIT = 1;

  private static final int LAYOUT_FRAGMENTABONUSLAYOUT = 2;

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout id is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.vallatia.supernest.R.layout.activity_old_profit, LAYOUT_ACTIVITYOLDPROFIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.vallatia.supernest.R.layout.fragment_abonus_layout, LAYOUT_FRAGMENTABONUSLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The activity_old_profit id gives 1 and fragment_abonus_layout gives 2, while any other id
    // gives 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYOLDPROFIT: {
          // Only the "_0" tag is accepted, so a known layout with any other tag throws instead of
          // returning null.
          if ("layout/activity_old_profit_0".equals(tag)) {
            return new ActivityOldProfitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_old_profit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABONUSLAYOUT: {
          if ("layout/fragment_abonus_layout_0".equals(tag)) {
            return new FragmentAbonusLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_abonus_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and the method returns null on every path that does
      // not throw.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag gives 0, the same result as an unknown tag.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any id other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_old_profit_0", com.vallatia.supernest.R.layout.activity_old_profit);
      sKeys.put("layout/fragment_abonus_layout_0", com.vallatia.supernest.R.layout.fragment_abonus_layout);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }
}
