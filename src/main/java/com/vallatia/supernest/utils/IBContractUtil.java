/*
 * Wraps node reads and signed contract writes as Flowables for RxJava callers. Each public method
 * defers its work into Flowable.fromCallable, so nothing reaches the node until subscription, and
 * each subscription repeats the requests. Reads go through call, which encodes a function, decodes
 * the reply with one of the output type lists below, and lets value take the first result. Some
 * target contracts are first looked up by name in the mapping contract with checkAddress. The raw
 * requests made in call, send and getEthGasPrice pass through ok, so node errors become
 * exceptions.
 */
package com.vallatia.supernest.utils;

import android.content.Context;

import com.vallatia.supernest.bean.VoteContractBean;
import com.vallatia.supernest.contract.MappingContract;
import com.vallatia.supernest.contract.Nest_3_Leveing;
import com.vallatia.supernest.contract.OldNestSave;
import com.vallatia.supernest.manager.HLWallet;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.Response;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.tuples.generated.Tuple9;
import org.web3j.tx.ReadonlyTransactionManager;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Flowable;

/**
 * 合约读写：读用 eth_call（from = 钱包地址），写在本地签名（EIP-155，链 id 取自节点 eth_chainId）后广播，发出交易 hash
 */
public class IBContractUtil {
    /**
     * Address of the mapping contract, used for the name lookups in checkAddress and directly as
     * the target of the emergency and vote queries below.
     */
    private static final String MAPPING_ADDRESS = "0x6Cd5698E8854Fb6879d6B1C694223b389B465dea";
    //gasLimit 为空时的默认值
    private static final BigInteger DEFAULT_GAS_LIMIT = BigInteger.valueOf(200000);

    /**
     * Output type lists tell FunctionReturnDecoder how to split a returned hex string. UINT is
     * package-visible so TransferUtil.getTokenWeiBalance can reuse it.
     */
    static final List<TypeReference<?>> UINT = Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {});
    private static final List<TypeReference<?>> BOOL = Arrays.<TypeReference<?>>asList(new TypeReference<Bool>() {});
    private static final List<TypeReference<?>> ADDRESS = Arrays.<TypeReference<?>>asList(new TypeReference<Address>() {});
    private static final List<TypeReference<?>> UINT8 = Arrays.<TypeReference<?>>asList(new TypeReference<Uint8>() {});
    /**
     * Twelve outputs in the order getVoteInfo reads them by index. Positions 3, 9, 10 and 11 are
     * Bool and the rest are Uint256, so this list and that mapping must change together.
     */
    private static final List<TypeReference<?>> VOTE_INFO = Arrays.<TypeReference<?>>asList(
            new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {},
            new TypeReference<Bool>() {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {},
            new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {},
            new TypeReference<Bool>() {}, new TypeReference<Bool>() {}, new TypeReference<Bool>() {});
    /**
     * Nine outputs, eight Uint256 then one Bool, matching the element types of the Tuple9 built in
     * getAbonusInfo.
     */
    private static final List<TypeReference<?>> ABONUS_INFO = Arrays.<TypeReference<?>>asList(
            new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {},
            new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {},
            new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Bool>() {});

    //节点返回错误时，把节点的错误信息交给 failure
    static <T extends Response<?>> T ok(T response) throws Exception {
        if (response.hasError()) {
            throw new Exception(response.getError().getMessage());
        }
        // Returning the response unchanged lets callers chain getValue, getTransactionHash and the
        // like right after ok.
        return response;
    }

    /**
     * Encodes name and arguments into call data and runs eth_call against the latest block with
     * from as the sender. It decodes the reply into a list ordered like out.
     */
    static List<Type> call(Web3j web3j, String from, String to, String name, List<TypeReference<?>> out, Type... in) throws Exception {
        Function function = new Function(name, Arrays.<Type>asList(in), out);
        String value = ok(web3j.ethCall(Transaction.createEthCallTransaction(from, to, FunctionEncoder.encode(function)),
                DefaultBlockParameterName.LATEST).send()).getValue();
        return FunctionReturnDecoder.decode(value, function.getOutputParameters());
    }

    private static Object value(Web3j web3j, String from, String to, String name, List<TypeReference<?>> out, Type... in) throws Exception {
        // Only the first output is taken, unwrapped to its Java value. That is BigInteger for
        // Uint256 and Uint8, Boolean for Bool and String for Address, which the callers' casts
        // depend on.
        return call(web3j, from, to, name, out, in).get(0).getValue();
    }

    private static String checkAddress(Web3j web3j, String address, String name) throws Exception {
        // Resolves a contract address by name from the mapping contract. The read-only manager
        // queries from address and sends no transaction, so the zero gas values are not used.
        // Nothing is cached, so each caller pays this extra round trip every time.
        return MappingContract.load(MAPPING_ADDRESS, web3j, new ReadonlyTransactionManager(web3j, address), BigInteger.ZERO, BigInteger.ZERO).checkAddress(name).send();
    }

    private static Flowable<String> send(final Web3j web3j, final Credentials credentials, final BigInteger gasPrice, final BigInteger gasLimit,
                                         final String to, final BigInteger value, final String data) {
        // Nothing is sent until subscription, and each new subscription repeats every step below
        // and broadcasts again.
        return Flowable.fromCallable(() -> {
            // The nonce counts pending transactions too: with 3 mined and 1 still pending the
            // count is 4, which is the next free nonce.
            BigInteger nonce = ok(web3j.ethGetTransactionCount(credentials.getAddress(), DefaultBlockParameterName.PENDING).send()).getTransactionCount();
            long chainId = ok(web3j.ethChainId().send()).getChainId().longValue();
            // data holds the encoded contract call, or an empty string for a plain ETH transfer.
            RawTransaction rawTransaction = RawTransaction.createTransaction(nonce, gasPrice, gasLimit == null ? DEFAULT_GAS_LIMIT : gasLimit, to, value, data);
            // The chain id read above is bound into the signature, so the signed transaction is
            // valid only on a chain with that id.
            String hex = Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, chainId, credentials));
            // The emitted value is the hash the node reports on broadcast; the transaction need
            // not be mined yet.
            return ok(web3j.ethSendRawTransaction(hex).send()).getTransactionHash();
        });
    }

    private static int decimals(Web3j web3j, String from, String token) throws Exception {
        // decimals is read as uint8 and narrowed to int, for example 18 for a token with 18
        // decimal places.
        return ((BigInteger) value(web3j, from, token, "decimals", UINT8)).intValue();
    }

    // ---------------- 读 ----------------

    public static Flowable<String> getEthBanlance(Web3j web3j, String address) {
        // Wraps the blocking TransferUtil call so it runs only when subscribed.
        return Flowable.fromCallable(() -> TransferUtil.getEthBanlance(web3j, address));
    }

    //按 decimals 换算后的余额，如 NN 为 "12"
    public static Flowable<String> getTokenBalance(Web3j web3j, String owner, String token) {
        return Flowable.fromCallable(() -> {
            BigInteger balance = (BigInteger) value(web3j, owner, token, "balanceOf", UINT, new Address(owner));
            // Makes two eth_calls per subscription. movePointLeft scales by decimals, so
            // 1500000000000000000 with 18 decimals is 1.5. stripTrailingZeros then toPlainString
            // turns 12000000000000000000 into "12" rather than trailing zeros or 1.2E+1.
            return new BigDecimal(balance).movePointLeft(decimals(web3j, owner, token)).stripTrailingZeros().toPlainString();
        });
    }

    public static Flowable<BigInteger> getEthGasPrice(Web3j web3j) {
        // Gas price in wei as the node suggests it, unscaled.
        return Flowable.fromCallable(() -> ok(web3j.ethGasPrice().send()).getGasPrice());
    }

    public static Flowable<BigInteger> ERC20Allowance(Web3j web3j, String token, String owner, String spender) {
        // The allowance stays in the token's smallest unit; unlike getTokenBalance it is not
        // scaled by decimals.
        return Flowable.fromCallable(() -> (BigInteger) value(web3j, owner, token, "allowance", UINT, new Address(owner), new Address(spender)));
    }

    public static Flowable<String> checkEmergencyPerson(Web3j web3j, String address) {
        // The uint result is emitted as a decimal string.
        return Flowable.fromCallable(() -> value(web3j, address, MAPPING_ADDRESS, "checkEmergencyPerson", UINT, new Address(address)).toString());
    }

    public static Flowable<String> getUrgentEndTime(Web3j web3j, String address) {
        // The contract function takes no arguments; address only serves as the eth_call sender.
        return Flowable.fromCallable(() -> value(web3j, address, MAPPING_ADDRESS, "getUrgentEndTime", UINT).toString());
    }

    public static Flowable<Boolean> checkStateOfEmergency(Web3j web3j, String address) {
        return Flowable.fromCallable(() -> (Boolean) value(web3j, address, MAPPING_ADDRESS, "checkStateOfEmergency", BOOL));
    }

    //发出 Boolean；类型为 Object，因 OutPortSubscriber 是 HLSubscriber<Any>（AutoDispose 的 subscribe 不接受父类型）
    public static Flowable<Object> checkVoteNow(Web3j web3j, String address) {
        return Flowable.fromCallable(() -> value(web3j, address, MAPPING_ADDRESS, "checkVoteNow", BOOL));
    }

    public static Flowable<String> getAverageBlockNest(Web3j web3j, String address) {
        return Flowable.fromCallable(() -> value(web3j, address, MAPPING_ADDRESS, "getAverageBlockNest", UINT).toString());
    }

    public static Flowable<String> checkImplementAddress(Web3j web3j, String address, String voteContract) {
        return Flowable.fromCallable(() -> (String) value(web3j, address, voteContract, "checkImplementAddress", ADDRESS));
    }

    public static Flowable<VoteContractBean> getVoteInfo(Web3j web3j, String address, String voteContract) {
        return Flowable.fromCallable(() -> {
            // Each field below is read by its position in VOTE_INFO. Uint values become decimal
            // strings, and Bool values stay Boolean.
            List<Type> v = call(web3j, address, voteContract, "getVoteInfo", VOTE_INFO, new Address(address));
            VoteContractBean bean = new VoteContractBean();
            bean.setCreateTime(v.get(0).getValue().toString());
            bean.setEndTime(v.get(1).getValue().toString());
            bean.setMyNNVote(v.get(2).getValue().toString());
            bean.setNestVote((Boolean) v.get(3).getValue());
            bean.setCurrentNNamount(v.get(4).getValue().toString());
            bean.setDestroyNest(v.get(5).getValue().toString());
            bean.setMyVoteAmount(v.get(6).getValue().toString());
            bean.setCirculation(v.get(7).getValue().toString());
            bean.setCurrentVoteAmount(v.get(8).getValue().toString());
            bean.setEffective((Boolean) v.get(9).getValue());
            bean.setStateOfEmergency((Boolean) v.get(10).getValue());
            bean.setChange((Boolean) v.get(11).getValue());
            return bean;
        });
    }

    public static Flowable<BigInteger> getPreviousSavedNest(Web3j web3j, String address, String nestToken, String voteContract) {
        // Unlike getCurrentSavedNest, the target here is the voteContract the caller passes in,
        // not one looked up by name.
        return Flowable.fromCallable(() -> (BigInteger) value(web3j, address, voteContract, "getPreviousSavedNest", UINT, new Address(address), new Address(nestToken)));
    }

    public static Flowable<BigInteger> getCurrentSavedNest(Web3j web3j, String address, String nestToken) {
        // The target contract is looked up first under the name nest.v3.tokenSave. It is then
        // queried with the same two arguments as getPreviousSavedNest.
        return Flowable.fromCallable(() -> (BigInteger) value(web3j, address, checkAddress(web3j, address, "nest.v3.tokenSave"),
                "getCurrentSavedNest", UINT, new Address(address), new Address(nestToken)));
    }

    public static Flowable<BigInteger> getLevelBalance(Web3j web3j, String address, String token) {
        // Uses the generated Nest_3_Leveing wrapper at the address registered as nest.v3.leveling;
        // its send performs the read.
        return Flowable.fromCallable(() -> Nest_3_Leveing.load(checkAddress(web3j, address, "nest.v3.leveling"), web3j,
                new ReadonlyTransactionManager(web3j, address), BigInteger.ZERO, BigInteger.ZERO).checkEthMapping(token).send());
    }

    public static Flowable<Tuple9<BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, BigInteger, Boolean>> getAbonusInfo(Web3j web3j, String address, String nestToken) {
        return Flowable.fromCallable(() -> {
            // The contract registered as nest.v3.tokenAbonus is queried with the token alone; the
            // wallet address only serves as sender.
            List<Type> v = call(web3j, address, checkAddress(web3j, address, "nest.v3.tokenAbonus"), "getAbonusInfo", ABONUS_INFO, new Address(nestToken));
            return new Tuple9<>((BigInteger) v.get(0).getValue(), (BigInteger) v.get(1).getValue(), (BigInteger) v.get(2).getValue(),
                    (BigInteger) v.get(3).getValue(), (BigInteger) v.get(4).getValue(), (BigInteger) v.get(5).getValue(),
                    (BigInteger) v.get(6).getValue(), (BigInteger) v.get(7).getValue(), (Boolean) v.get(8).getValue());
        });
    }

    public static Flowable<BigInteger> getAbonusBalance(Web3j web3j, String address) {
        // Same looked-up contract as getAbonusInfo, and the call takes no arguments.
        return Flowable.fromCallable(() -> (BigInteger) value(web3j, address, checkAddress(web3j, address, "nest.v3.tokenAbonus"), "getAbonusBalance", UINT));
    }

    public static Flowable<BigInteger> getOldNestSave(Web3j web3j, String address, String contract) {
        // Reads checkAmount for address on the caller-given contract through the generated
        // OldNestSave wrapper.
        return Flowable.fromCallable(() -> OldNestSave.load(contract, web3j, new ReadonlyTransactionManager(web3j, address),
                BigInteger.ZERO, BigInteger.ZERO).checkAmount(address).send());
    }

    // ---------------- 写（签名交易，发出 hash） ----------------

    public static Flowable<String> sendTransaction(Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit,
                                                   String to, BigInteger value, String data) {
        // Passes straight through to send; data and value are used exactly as given.
        return send(web3j, credentials, gasPrice, gasLimit, to, value, data);
    }

    public static Flowable<String> ERC20Approve(Context context, Web3j web3j, Credentials credentials, String token,
                                                BigInteger gasPrice, BigInteger gasLimit, String data) {
        // The transaction goes to the token contract with zero ETH. data must already hold the
        // encoded call, since nothing is encoded here.
        return send(web3j, credentials, gasPrice, gasLimit, token, BigInteger.ZERO, data);
    }

    //amount 为输入的代币数量，按 decimals 换算
    public static Flowable<String> ERC20Transfer(Context context, Web3j web3j, Credentials credentials, String token, String to,
                                                 BigInteger gasPrice, BigInteger gasLimit, String amount) {
        return Flowable.fromCallable(() -> {
            // The decimals lookup and this conversion run on subscription. movePointRight then
            // toBigInteger drops digits beyond the token's precision: "1.5" with 6 decimals is
            // 1500000, while "0.0000001" becomes 0. A malformed amount throws inside the callable,
            // so it reaches onError.
            BigInteger value = new BigDecimal(amount).movePointRight(decimals(web3j, credentials.getAddress(), token)).toBigInteger();
            // Encodes transfer(to, value) with no declared outputs. The data is then sent to the
            // token contract, not to the recipient, with zero ETH.
            return FunctionEncoder.encode(new Function("transfer", Arrays.<Type>asList(new Address(to), new Uint256(value)), Arrays.<TypeReference<?>>asList()));
        }).flatMap(data -> send(web3j, credentials, gasPrice, gasLimit, token, BigInteger.ZERO, data));
    }

    //ETH转账
    public static Flowable<String> rawTransaction(Context context, Web3j web3j, String to, BigInteger gasPrice, BigInteger gasLimit,
                                                  String amount, HLWallet wallet, Credentials credentials) {
        // Convert.toWei scales ether to wei, so "0.01" becomes 10000000000000000. Here to is the
        // recipient and the data is empty.
        return Flowable.fromCallable(() -> Convert.toWei(amount, Convert.Unit.ETHER).toBigInteger())
                .flatMap(value -> send(web3j, credentials, gasPrice, gasLimit, to, value, ""));
    }

    /**
     * getEarn, retrieve, depositIn and getNest all send caller-encoded data to contract with zero
     * ETH. Only their parameter order differs: retrieve and depositIn take data before contract.
     */
    public static Flowable<String> getEarn(Context context, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit,
                                           String contract, String data) {
        return send(web3j, credentials, gasPrice, gasLimit, contract, BigInteger.ZERO, data);
    }

    public static Flowable<String> retrieve(Context context, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit,
                                            String data, String contract) {
        return send(web3j, credentials, gasPrice, gasLimit, contract, BigInteger.ZERO, data);
    }

    //amount 已编码在 data 里，交易 value 为 0
    public static Flowable<String> depositIn(Context context, Web3j web3j, Credentials credentials, BigInteger amount, BigInteger gasPrice,
                                             BigInteger gasLimit, String data, String contract) {
        return send(web3j, credentials, gasPrice, gasLimit, contract, BigInteger.ZERO, data);
    }

    public static Flowable<String> getNest(Context context, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit,
                                           String contract, String data) {
        return send(web3j, credentials, gasPrice, gasLimit, contract, BigInteger.ZERO, data);
    }
}
