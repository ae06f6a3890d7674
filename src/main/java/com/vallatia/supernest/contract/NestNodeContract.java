/*
 * Calls the contract's checkNodeNum function through web3j. The function takes no arguments and
 * returns one uint256. It is encoded as an ABI Function and run with
 * executeRemoteCallSingleValueReturn, a read-only call, and the value comes back as a BigInteger.
 * Instances come only from load, which binds to an already deployed address.
 */
package com.vallatia.supernest.contract;

import java.math.BigInteger;
import java.util.Arrays;

import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.tx.Contract;
import org.web3j.tx.TransactionManager;

/**
 * Contract wrapper for the node assignment contract.
 */
public class NestNodeContract extends Contract {
    public static final String FUNC_CHECKNODENUM = "checkNodeNum";

    protected NestNodeContract(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        // Empty bytecode: the wrapper only calls an existing deployment.
        super("", contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    public RemoteCall<BigInteger> checkNodeNum() {
        final Function function = new Function(FUNC_CHECKNODENUM,
                Arrays.<Type>asList(),
                Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {}));
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }

    /**
     * The gas settings are kept by Contract but matter only for transactions, not for this call.
     */
    public static NestNodeContract load(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        return new NestNodeContract(contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }
}
