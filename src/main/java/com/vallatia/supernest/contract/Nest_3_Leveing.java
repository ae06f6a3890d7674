/*
 * Wraps an Ethereum contract through web3j, turning each Java method into an ABI-encoded call
 * against the address held by the Contract base. Instances come only from load, which binds to an
 * existing address, or from deploy, which sends the creation bytecode plus one encoded constructor
 * address. One method is a read-only call decoded to a BigInteger, and the four others build
 * transactions whose only result is a receipt. Every method returns a lazy RemoteCall, so nothing
 * reaches the node until the caller invokes send or sendAsync on it.
 */
package com.vallatia.supernest.contract;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tx.Contract;
import org.web3j.tx.TransactionManager;

public class Nest_3_Leveing extends Contract {
    /**
     * Creation bytecode handed to the Contract base; deploy sends it as the deployment data with
     * the encoded constructor argument appended after it.
     */
    private static final String BINARY = "608060405234801561001057600080fd5b506040516020806107f48339810180604052602081101561003057600080fd5b505160008054600160a060020a03909216600160a060020a0319909216919091179055610792806100626000396000f3fe60806040526004361061006c5763ffffffff7c01000000000000000000000000000000000000000000000000000000006000350416631078eef68114610071578063779c5cd9146100b6578063a10c2a78146100f1578063a781e7f814610117578063d09fdaf01461014a575b600080fd5b34801561007d57600080fd5b506100a46004803603602081101561009457600080fd5b5035600160a060020a031661018b565b60408051918252519081900360200190f35b3480156100c257600080fd5b506100ef600480360360408110156100d957600080fd5b5080359060200135600160a060020a03166101a6565b005b6100ef6004803603602081101561010757600080fd5b5035600160a060020a03166102df565b34801561012357600080fd5b506100ef6004803603602081101561013a57600080fd5b5035600160a060020a0316610324565b34801561015657600080fd5b506100a46004803603606081101561016d57600080fd5b50803590600160a060020a0360208201358116916040013516610439565b600160a060020a031660009081526001602052604090205490565b600054604080517fa3bf06f10000000000000000000000000000000000000000000000000000000081523360048201529051600160a060020a039092169163a3bf06f191602480820192602092909190829003018186803b15801561020a57600080fd5b505afa15801561021e573d6000803e3d6000fd5b505050506040513d602081101561023457600080fd5b5051151561028c576040805160e560020a62461bcd02815260206004820152600c60248201527f4e6f20617574686f726974790000000000000000000000000000000000000000604482015290519081900360640190fd5b60006102a082600160a060020a0316610628565b604051909150600160a060020a0382169084156108fc029085906000818181858888f193505050501580156102d9573d6000803e3d6000fd5b50505050565b600160a060020a038116600090815260016020526040902054610308903463ffffffff61062b16565b600160a060020a03909116600090815260016020526040902055565b600054604080517fa3bf06f10000000000000000000000000000000000000000000000000000000081523360048201529051600160a060020a039092169163a3bf06f191602480820192602092909190829003018186803b15801561038857600080fd5b505afa15801561039c573d6000803e3d6000fd5b505050506040513d60208110156103b257600080fd5b5051151561040a576040805160e560020a62461bcd02815260206004820152600c60248201527f4e6f20617574686f726974790000000000000000000000000000000000000000604482015290519081900360640190fd5b6000805473ffffffffffffffffffffffffffffffffffffffff1916600160a060020a0392909216919091179055565b60008054604080517f8fe77e86000000000000000000000000000000000000000000000000000000008152602060048201819052601360248301527f6e6573742e76332e746f6b656e41626f6e75730000000000000000000000000060448301529151600160a060020a0390931692638fe77e8692606480840193919291829003018186803b1580156104cb57600080fd5b505afa1580156104df573d6000803e3d6000fd5b505050506040513d60208110156104f557600080fd5b5051600160a060020a03163314610556576040805160e560020a62461bcd02815260206004820152600c60248201527f4e6f20617574686f726974790000000000000000000000000000000000000000604482015290519081900360640190fd5b600160a060020a03831660009081526001602052604090205484908111156105935750600160a060020a0383166000908152600160205260409020545b600160a060020a0384166000908152600160205260409020546105bc908263ffffffff61068f16565b600160a060020a038086166000908152600160205260408120929092556105e4908516610628565b604051909150600160a060020a0382169083156108fc029084906000818181858888f1935050505015801561061d573d6000803e3d6000fd5b509095945050505050565b90565b600082820183811015610688576040805160e560020a62461bcd02815260206004820152601b60248201527f536166654d6174683a206164646974696f6e206f766572666c6f770000000000604482015290519081900360640190fd5b9392505050565b600061068883836040805190810160405280601e81526020017f536166654d6174683a207375627472616374696f6e206f766572666c6f7700008152506000818484111561075e5760405160e560020a62461bcd0281526004018080602001828103825283818151815260200191508051906020019080838360005b8381101561072357818101518382015260200161070b565b50505050905090810190601f1680156107505780820380516001836020036101000a031916815260200191505b509250505060405180910390fd5b50505090039056fea165627a7a723058204774a7639a61e51e55ea4cdefa08cb1b2bfa7dbb43d4ed850fcc525807991ba80029";

    /**
     * Each FUNC_ name is hashed with the parameter types into the four-byte selector, so the
     * string must equal the on-chain function name exactly, including case.
     */
    public static final String FUNC_CHANGEMAPPING = "changeMapping";

    public static final String FUNC_CHECKETHMAPPING = "checkEthMapping";

    public static final String FUNC_SWITCHTOETH = "switchToEth";

    public static final String FUNC_TRANETH = "tranEth";

    public static final String FUNC_TURNOUTALLETH = "turnOutAllEth";

    /**
     * Protected so callers go through load or deploy; the gasPrice and gasLimit given here apply
     * to every transaction this instance later sends.
     */
    protected Nest_3_Leveing(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        super(BINARY, contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    /**
     * Same as the Credentials form, but signing and nonce handling are left to the given
     * TransactionManager.
     */
    protected Nest_3_Leveing(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        super(BINARY, contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    /**
     * Runs as a call rather than a transaction, so it costs no gas and persists no state change;
     * the single uint256 output is decoded into a BigInteger.
     */
    public RemoteCall<BigInteger> checkEthMapping(String shopAddress) {
        final Function function = new Function(FUNC_CHECKETHMAPPING, 
                Arrays.<Type>asList(new Address(shopAddress)),
                Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {}));
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }

    /**
     * Encodes amount then to as uint256 and address; the output list is empty because a
     * transaction yields only a receipt, not return values.
     */
    public RemoteCall<TransactionReceipt> turnOutAllEth(BigInteger amount, String to) {
        final Function function = new Function(
                FUNC_TURNOUTALLETH, 
                Arrays.<Type>asList(new Uint256(amount),
                new Address(to)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Only method that attaches Ether: weiValue travels as the transaction's value rather than as
     * an ABI argument, so only shopAddress is encoded; passing 10^18 sends one ether with the
     * call.
     */
    public RemoteCall<TransactionReceipt> switchToEth(String shopAddress, BigInteger weiValue) {
        final Function function = new Function(
                FUNC_SWITCHTOETH, 
                Arrays.<Type>asList(new Address(shopAddress)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function, weiValue);
    }

    /**
     * Encodes a single address argument and, like the other transactions here, produces no decoded
     * output.
     */
    public RemoteCall<TransactionReceipt> changeMapping(String newAddress) {
        final Function function = new Function(
                FUNC_CHANGEMAPPING, 
                Arrays.<Type>asList(new Address(newAddress)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Argument order is amount, from, to, matching uint256, address, address in the selector;
     * swapping from and to still compiles but puts each address in the other slot.
     */
    public RemoteCall<TransactionReceipt> tranEth(BigInteger amount, String from, String to) {
        final Function function = new Function(
                FUNC_TRANETH, 
                Arrays.<Type>asList(new Uint256(amount),
                new Address(from),
                new Address(to)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Does no network work and no check that code exists at contractAddress; it only binds the
     * wrapper to that address.
     */
    public static Nest_3_Leveing load(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        return new Nest_3_Leveing(contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    public static Nest_3_Leveing load(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        return new Nest_3_Leveing(contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    /**
     * The single constructor address is ABI-encoded into a 32-byte word and appended to BINARY;
     * the returned RemoteCall sends the deployment and yields a wrapper bound to the new
     * contract's address.
     */
    public static RemoteCall<Nest_3_Leveing> deploy(Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit, String initialAddress) {
        String encodedConstructor = FunctionEncoder.encodeConstructor(Arrays.<Type>asList(new Address(initialAddress)));
        return deployRemoteCall(Nest_3_Leveing.class, web3j, credentials, gasPrice, gasLimit, BINARY, encodedConstructor);
    }

    /**
     * TransactionManager variant of deploy, with the same constructor encoding.
     */
    public static RemoteCall<Nest_3_Leveing> deploy(Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit, String initialAddress) {
        String encodedConstructor = FunctionEncoder.encodeConstructor(Arrays.<Type>asList(new Address(initialAddress)));
        return deployRemoteCall(Nest_3_Leveing.class, web3j, transactionManager, gasPrice, gasLimit, BINARY, encodedConstructor);
    }
}
