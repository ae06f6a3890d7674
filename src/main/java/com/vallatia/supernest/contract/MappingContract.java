/*
 * Calls the contract's checkAddress function through web3j. The function takes one string and
 * returns an address. It is encoded as an ABI Function and run with
 * executeRemoteCallSingleValueReturn, a read-only call that sends no transaction, and the address
 * comes back as a String. Instances come only from load, which binds to an already deployed
 * address.
 */
package com.vallatia.supernest.contract;

import java.math.BigInteger;
import java.util.Arrays;

import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.tx.Contract;
import org.web3j.tx.TransactionManager;

/**
 * Contract wrapper for the mapping contract (name -> address registry).
 */
public class MappingContract extends Contract {
    public static final String FUNC_CHECKADDRESS = "checkAddress";

    protected MappingContract(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        // Empty bytecode: this wrapper only talks to an existing contract and never deploys one.
        super("", contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    public RemoteCall<String> checkAddress(String name) {
        // The input is a single UTF-8 string, and a single address is expected back.
        final Function function = new Function(FUNC_CHECKADDRESS,
                Arrays.<Type>asList(new Utf8String(name)),
                Arrays.<TypeReference<?>>asList(new TypeReference<Address>() {}));
        // Nothing runs until the RemoteCall is executed with send() or one of its async forms.
        return executeRemoteCallSingleValueReturn(function, String.class);
    }

    /**
     * No check is made that a contract exists at contractAddress; a wrong address shows up only
     * when a call fails or decodes badly.
     */
    public static MappingContract load(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        return new MappingContract(contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }
}
