/*
 * Stateless UI helpers: shortening addresses, clipboard copy, opening an address or transaction
 * page in a browser, cutting decimals, dp-to-px conversion and reading the app's version code.
 */
package com.vallatia.supernest.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vallatia.supernest.R;
import com.vallatia.supernest.constant.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommomUtil {

    /**
     * 地址过长时显示为 前8位...后8位
     */
    public static String splitWalletAddress(String address) {
        // Strings of 18 characters or fewer come back unchanged, as does null; a 42-character
        // address becomes 8 + 3 + 8 = 19 characters.
        if (address == null || address.length() <= 18) {
            return address;
        }
        return address.substring(0, 8) + "..." + address.substring(address.length() - 8);
    }

    /**
     * 复制到剪贴板并提示复制成功
     */
    public static void copy(Context context, String text) {
        copyText(context, text);
        ToastUtils.showShort(context.getString(R.string.copy_success));
    }

    /**
     * 只复制到剪贴板，由调用方提示
     */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 在浏览器打开 etherscan 的地址页或交易页
     */
    public static void navigateToEthScan(Context context, boolean isAddress, String value) {
        // value is appended to the base URL without any encoding, so it has to be a plain address
        // or transaction hash.
        String url = (isAddress ? Constants.BASE_ADDRESS_URL : Constants.BASE_TX_URL) + value;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 保留4位小数，多余的舍去
     */
    public static String decimalTo4Point(String value) {
        // RoundingMode.DOWN cuts toward zero: "1.23456" gives "1.2345", "-1.23456" gives "-1.2345"
        // and "5" gives "5.0000". A non-numeric string throws NumberFormatException.
        return new BigDecimal(value).setScale(4, RoundingMode.DOWN).toPlainString();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 marks that the package lookup failed.
            return -1;
        }
    }
}
