/*
 * Builds Ethereum ABI calls for one contract through web3j and passes them to the Contract base
 * class, which either runs them as read-only calls or signs and sends them as transactions. Each
 * wrapper method packs its Java arguments into ABI types, names the target function with one of
 * the string constants, and declares the expected outputs. Nothing reaches the network until the
 * returned RemoteCall is executed. Instances come from load, which binds to an existing address,
 * or from deploy, which sends the stored bytecode with one encoded constructor argument, and gas
 * price and limit stay fixed per instance.
 */
package com.vallatia.supernest.contract;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tx.Contract;
import org.web3j.tx.TransactionManager;

/**
 * Contract wrapper for the OldNestSave contract.
 */
public class OldNestSave extends Contract {
    /**
     * Contract creation bytecode given to every constructor and to deploy; deploy sends it as
     * transaction data followed by the encoded constructor argument, so it must stay intact
     * character for character.
     */
    private static final String BINARY = "608060405234801561001057600080fd5b506040516108dc3803806108dc8339818101604052602081101561003357600080fd5b5051600280546001600160a01b0319166001600160a01b038084169190911791829055604080517f8fe77e860000000000000000000000000000000000000000000000000000000081526020600480830182905260248301527f6e65737400000000000000000000000000000000000000000000000000000000604483015291519390921692638fe77e86926064808201939291829003018186803b1580156100db57600080fd5b505afa1580156100ef573d6000803e3d6000fd5b505050506040513d602081101561010557600080fd5b5051600180546001600160a01b0319166001600160a01b03909216919091179055506107a6806101366000396000f3fe608060405234801561001057600080fd5b50600436106100625760003560e01c806316279055146100675780631f4ad75a146100a1578063311e916c146100c0578063a781e7f8146100c8578063caffbec7146100ee578063ce21f4b11461010b575b600080fd5b61008d6004803603602081101561007d57600080fd5b50356001600160a01b0316610143565b604080519115158252519081900360200190f35b6100be600480360360208110156100b757600080fd5b5035610149565b005b6100be6103c8565b6100be600480360360208110156100de57600080fd5b50356001600160a01b031661047b565b6100be6004803603602081101561010457600080fd5b50356105c2565b6101316004803603602081101561012157600080fd5b50356001600160a01b0316610731565b60408051918252519081900360200190f35b3b151590565b600254604080516347f3bf4360e11b8152602060048201819052600a6024830152696e65737441626f6e757360b01b6044830152915133936001600160a01b031692638fe77e869260648082019391829003018186803b1580156101ac57600080fd5b505afa1580156101c0573d6000803e3d6000fd5b505050506040513d60208110156101d657600080fd5b50516001600160a01b0316146101eb57600080fd5b6101f432610143565b156101fe57600080fd5b600154604080516370a0823160e01b8152326004820152905183926001600160a01b0316916370a08231916024808301926020929190829003018186803b15801561024857600080fd5b505afa15801561025c573d6000803e3d6000fd5b505050506040513d602081101561027257600080fd5b5051101561027f57600080fd5b60015460408051636eb1769f60e11b8152326004820152306024820152905183926001600160a01b03169163dd62ed3e916044808301926020929190829003018186803b1580156102cf57600080fd5b505afa1580156102e3573d6000803e3d6000fd5b505050506040513d60208110156102f957600080fd5b5051101561030657600080fd5b600154604080516323b872dd60e01b81523260048201523060248201526044810184905290516001600160a01b03909216916323b872dd916064808201926020929091908290030181600087803b15801561036057600080fd5b505af1158015610374573d6000803e3d6000fd5b505050506040513d602081101561038a57600080fd5b505161039557600080fd5b326000908152602081905260409020546103b5908263ffffffff61074c16565b3260009081526020819052604090205550565b6103d133610143565b156103db57600080fd5b336000908152602081905260409020546103f457600080fd5b6001543360008181526020819052604080822054815163a9059cbb60e01b815260048101949094526024840152516001600160a01b039093169263a9059cbb92604480820193929182900301818387803b15801561045157600080fd5b505af1158015610465573d6000803e3d6000fd5b5050336000908152602081905260408120555050565b6002546040805163a3bf06f160e01b815233600482015290516001600160a01b039092169163a3bf06f191602480820192602092909190829003018186803b1580156104c657600080fd5b505afa1580156104da573d6000803e3d6000fd5b505050506040513d60208110156104f057600080fd5b5051151560011461050057600080fd5b600280546001600160a01b0319166001600160a01b038381169190911791829055604080516347f3bf4360e11b8152602060048083018290526024830152631b995cdd60e21b604483015291519390921692638fe77e86926064808201939291829003018186803b15801561057457600080fd5b505afa158015610588573d6000803e3d6000fd5b505050506040513d602081101561059e57600080fd5b5051600180546001600160a01b0319166001600160a01b0390921691909117905550565b600254604080516347f3bf4360e11b8152602060048201819052600a6024830152696e65737441626f6e757360b01b6044830152915133936001600160a01b031692638fe77e869260648082019391829003018186803b15801561062557600080fd5b505afa158015610639573d6000803e3d6000fd5b505050506040513d602081101561064f57600080fd5b50516001600160a01b03161461066457600080fd5b61066d32610143565b1561067757600080fd5b3260009081526020819052604090205481111561069357600080fd5b326000908152602081905260409020546106b3908263ffffffff61075f16565b3260008181526020819052604080822093909355600154835163a9059cbb60e01b815260048101939093526024830185905292516001600160a01b039093169263a9059cbb92604480820193929182900301818387803b15801561071657600080fd5b505af115801561072a573d6000803e3d6000fd5b5050505050565b6001600160a01b031660009081526020819052604090205490565b8181018281101561075957fe5b92915050565b60008282111561076b57fe5b5090039056fea265627a7a72305820cdf99e6dd8043c6641798e831e984e890e2534a0a671b9171e2aab17e77f340a64736f6c634300050a0032";

    /**
     * The selector sent on chain is derived from this name plus the parameter types, so each of
     * these constants must match the contract's function name exactly, case included; a mismatch
     * calls a function the contract does not have.
     */
    public static final String FUNC_CHANGEMAPPING = "changeMapping";

    public static final String FUNC_CHECKAMOUNT = "checkAmount";

    public static final String FUNC_DEPOSITIN = "depositIn";

    public static final String FUNC_ISCONTRACT = "isContract";

    public static final String FUNC_TAKEOUT = "takeOut";

    public static final String FUNC_TAKEOUTPRIVATE = "takeOutPrivate";

    /**
     * The credentials sign every transaction sent through this instance, using the same gas price
     * and limit each time; callers reach this constructor through load or deploy.
     */
    protected OldNestSave(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        super(BINARY, contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    /**
     * Same as the credentials constructor, except signing and sending are left to the supplied
     * TransactionManager.
     */
    protected OldNestSave(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        super(BINARY, contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    /**
     * Runs as a read-only call rather than a transaction, so no gas is paid and no state changes;
     * the one declared Bool output is decoded into a Boolean.
     */
    public RemoteCall<Boolean> isContract(String arg0) {
        final Function function = new Function(FUNC_ISCONTRACT, 
                Arrays.<Type>asList(new Address(arg0)),
                Arrays.<TypeReference<?>>asList(new TypeReference<Bool>() {}));
        return executeRemoteCallSingleValueReturn(function, Boolean.class);
    }

    /**
     * Sends a state-changing transaction, so the amount must be non-negative and fit in 256 bits
     * for Uint256. For arg0 of 10 the call data is the 4-byte selector followed by one 32-byte
     * word holding 10. The output list is empty because a transaction yields only a receipt.
     */
    public RemoteCall<TransactionReceipt> depositIn(BigInteger arg0) {
        final Function function = new Function(
                FUNC_DEPOSITIN, 
                Arrays.<Type>asList(new Uint256(arg0)),
                Collections.<TypeReference<?>>emptyList());
        // Resolves to the mined transaction's receipt, not to any value the contract function
        // computes.
        return executeRemoteCallTransaction(function);
    }

    /**
     * Takes no arguments, so the encoded call data is only the 4-byte selector.
     */
    public RemoteCall<TransactionReceipt> takeOutPrivate() {
        final Function function = new Function(
                FUNC_TAKEOUTPRIVATE, 
                Arrays.<Type>asList(),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * The address is encoded as one left-padded 32-byte word after the selector, and the call is
     * sent as a transaction.
     */
    public RemoteCall<TransactionReceipt> changeMapping(String _nestMining) {
        final Function function = new Function(
                FUNC_CHANGEMAPPING, 
                Arrays.<Type>asList(new Address(_nestMining)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Encoded the same way as depositIn; only the function name differs, which changes the
     * selector.
     */
    public RemoteCall<TransactionReceipt> takeOut(BigInteger arg0) {
        final Function function = new Function(
                FUNC_TAKEOUT, 
                Arrays.<Type>asList(new Uint256(arg0)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Read-only lookup for one address; the single Uint256 output is returned as a BigInteger, so
     * values beyond the long range are kept whole.
     */
    public RemoteCall<BigInteger> checkAmount(String addr) {
        final Function function = new Function(FUNC_CHECKAMOUNT, 
                Arrays.<Type>asList(new Address(addr)),
                Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {}));
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }

    /**
     * Only wraps the given address; no network access happens here, so a wrong address shows up
     * only when a returned RemoteCall is executed.
     */
    public static OldNestSave load(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        return new OldNestSave(contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    /**
     * Same as the credentials overload, with the TransactionManager doing the signing.
     */
    public static OldNestSave load(String contractAddress, Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit) {
        return new OldNestSave(contractAddress, web3j, transactionManager, gasPrice, gasLimit);
    }

    /**
     * Creates a new contract instead of binding to one; the resulting RemoteCall yields a wrapper
     * for the newly created contract.
     */
    public static RemoteCall<OldNestSave> deploy(Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit, String _mapping) {
        // Constructor encoding has no selector, only argument words, so the single address becomes
        // one 32-byte word appended to BINARY.
        String encodedConstructor = FunctionEncoder.encodeConstructor(Arrays.<Type>asList(new Address(_mapping)));
        return deployRemoteCall(OldNestSave.class, web3j, credentials, gasPrice, gasLimit, BINARY, encodedConstructor);
    }

    /**
     * Same deployment as the credentials overload, with the TransactionManager signing the
     * creation transaction.
     */
    public static RemoteCall<OldNestSave> deploy(Web3j web3j, TransactionManager transactionManager, BigInteger gasPrice, BigInteger gasLimit, String _mapping) {
        String encodedConstructor = FunctionEncoder.encodeConstructor(Arrays.<Type>asList(new Address(_mapping)));
        return deployRemoteCall(OldNestSave.class, web3j, transactionManager, gasPrice, gasLimit, BINARY, encodedConstructor);
    }
}
