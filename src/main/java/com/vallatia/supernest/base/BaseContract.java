/*
 * Converts decimal amount strings to whole wei with web3j, for gwei and ether; text that is not a
 * number makes BigDecimal parsing throw.
 */
package com.vallatia.supernest.base;

import java.math.BigInteger;

import org.web3j.utils.Convert;

public class BaseContract  {
    /**
     * Example: "1.5" gwei gives 1500000000 wei; toBigInteger drops any part below one wei.
     */
    public BigInteger getGWei(String value) throws Exception {
        return Convert.toWei(value, Convert.Unit.GWEI).toBigInteger();
    }
    public BigInteger getEth(String value) throws Exception {
        return Convert.toWei(value, Convert.Unit.ETHER).toBigInteger();
    }



}
