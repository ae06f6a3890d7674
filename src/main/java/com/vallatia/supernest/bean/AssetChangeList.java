/*
 * Wraps a list of AssetChangeBean entries that starts empty; the getter returns the list itself,
 * so callers change it in place.
 */
package com.vallatia.supernest.bean;

import java.util.ArrayList;
import java.util.List;

public class AssetChangeList {

    private List<AssetChangeBean> assetChangeBeans = new ArrayList<>();

    public List<AssetChangeBean> getAssetChangeBeans() {
        return assetChangeBeans;
    }
}
