/*
 * Gathers app-wide constants in one singleton: network endpoints, hex account addresses, string
 * keys, and block-explorer URL prefixes for addresses and transaction hashes. Two endpoints are
 * read from JVM system properties, and one URL is left for the app to assign at runtime.
 */
package com.vallatia.supernest.constant

object Constants {
    //infura接入按口
    const val DEFAULT_INFURA_NET_URL = "https://mainnet.infura.io/v3/YOUR_INFURA_PROJECT_ID"
    /**
     * Nothing assigns this here, so it must be set before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var INFURA_NET_URL: String
    const val API_KEY = "YOUR_ETHERSCAN_API_KEY"

    //节点列表
    const val NODE_LIST = "node_list"

    //外网接口
    val INTERNET_URL = System.getProperty("supernest.internet_url", "http://203.0.113.10:8051/")

    //用户协议接口
    const val USER_AGREEMENT = "http://203.0.113.10/xieyi.html"

    const val OLD_NEST_SAVED = "0x561d0d6c498a379574eAaA4a5F2532b223fFaeBF"
    const val NN_ADDRESS = "0xc028e81e11f374f7c1a3be6b8d2a815fa3e96e6e"
    const val ASSETS_NEST_ADDRESS = "0x04abeda201850ac0124161f037efd70c74ddc74c"
    const val MappingAddress = "0x6Cd5698E8854Fb6879d6B1C694223b389B465dea"
    const val TRANSACTION_INFO = "transaction_info"
    const val TRANSACTION_NONCE = "transaction_nonce"
    /**
     * Prefix that marks a hexadecimal string.
     */
    const val PREFIX_16 = "0x"
    const val INVALID_ADDRESS = "0x0000000000000000000000000000000000000000"

    //钱包地址
    const val ASSETS_ADDRESS = "assets_address"

    //钱包昵称
    const val ASSETS_NAME = "assets_name"

    //查看账户地址
    const val BASE_ADDRESS_URL = "https://cn.etherscan.com/address/"

    //查看交易哈希
    const val BASE_TX_URL = "https://cn.etherscan.com/tx/"

    //交易指定hash
    const val VOTE_TOPIC = "0x1a0f921ce3c6f2f0f6be5b624a487bc1d5143e1fd1833154f39ab63e13d89755"

    //以太币
    const val ASSETS_ETH = "eth"
    /**
     * Resolved once, when the object is first loaded: a set system property wins, otherwise the
     * literal default is used.
     */
    val ETHSCAN_URL=System.getProperty("supernest.ethscan_url", "http://api-cn.etherscan.com/")
}
