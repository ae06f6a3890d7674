/*
 * Holds one lazily built connection to the node at Constants.INFURA_NET_URL and offers blocking
 * balance reads. The shared web3j field is only touched by getWeb3j and setWeb3Null under the
 * class lock.
 */
package com.vallatia.supernest.utils;

import com.vallatia.supernest.constant.Constants;

import org.web3j.abi.datatypes.Address;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.admin.Admin;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;

import java.math.BigDecimal;

/**
 * 节点连接与同步余额查询（在 io 线程里调用）
 */
public class TransferUtil {
    private static Admin web3j;

    public static synchronized Admin getWeb3j() {
        if (web3j == null) {
            // The client is built only when the field is null, so the first call after setWeb3Null
            // connects again.
            web3j = Admin.build(new HttpService(Constants.INFURA_NET_URL));
        }
        return web3j;
    }

    //切换节点后重新连接
    public static synchronized void setWeb3Null() {
        web3j = null;
    }

    //ETH余额，单位 ether
    public static String getEthBanlance(Web3j web3j, String address) throws Exception {
        // fromWei divides by 10^18, so 1500000000000000000 wei gives "1.5", and toPlainString
        // avoids exponent notation.
        return Convert.fromWei(new BigDecimal(IBContractUtil.ok(web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).send()).getBalance()), Convert.Unit.ETHER).toPlainString();
    }

    //Token余额，最小单位
    public static String getTokenWeiBalance(Web3j web3j, String owner, String token) throws Exception {
        // Returns the raw uint as a decimal string, not scaled by decimals as
        // IBContractUtil.getTokenBalance does.
        return IBContractUtil.call(web3j, owner, token, "balanceOf", IBContractUtil.UINT, new Address(owner)).get(0).getValue().toString();
    }
}
