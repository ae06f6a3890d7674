/*
 * Stands in for an Ethereum node's chain (test code): accounts, nonces, contract storage, one block per transaction,
 * signed transactions decoded and executed, receipts and logs recorded. Served over HTTP by ChainStandIn.
 */
package com.vallatia.supernest.chain;

import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Chain {

    /** A contract's revert (Solidity require). */
    static final class Revert extends RuntimeException {
        Revert(String reason) {
            super(reason);
        }
    }

    /** A JSON-RPC error as a node gives it. */
    static final class RpcError extends RuntimeException {
        final int code;
        final String data;

        RpcError(int code, String message, String data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    interface Contract {
        /** Runs the call data against the state; returns the output hex ("0x..."), or throws Revert. */
        String call(State st, String self, String sender, String data);
    }

    static final class Log {
        final String address, data;
        final List<String> topics;
        Tx tx;
        int index;

        Log(String address, String data, List<String> topics) {
            this.address = address;
            this.data = data;
            this.topics = topics;
        }
    }

    static final class Tx {
        String hash, from, to, input, v, r, s;
        BigInteger nonce, value, gas, gasPrice, gasUsed;
        long block;
        boolean ok;
        List<Log> logs = new ArrayList<>();
    }

    /** World state. Keys: "eth:"/"nonce:" + address, contract storage under the contract's own keys, "t:" keys hold times. */
    static final class State {
        HashMap<String, BigInteger> s = new HashMap<>();
        HashMap<String, Contract> code = new HashMap<>();
        ArrayList<Log> logs = new ArrayList<>();
        int writes;
        long now;

        State copy() {
            State c = new State();
            c.s = new HashMap<>(s);
            c.code = new HashMap<>(code);
            c.now = now;
            return c;
        }

        BigInteger get(String k) {
            BigInteger v = s.get(k);
            return v == null ? BigInteger.ZERO : v;
        }

        void put(String k, BigInteger v) {
            s.put(k, v);
            writes++;
        }

        String addr(String k) {
            return Numeric.toHexStringWithPrefixZeroPadded(get(k), 40);
        }

        void putAddr(String k, String a) {
            put(k, Numeric.toBigInt(a));
        }

        BigInteger eth(String a) {
            return get("eth:" + a);
        }

        void moveEth(String from, String to, BigInteger v) {
            require(eth(from).compareTo(v) >= 0, "insufficient balance");
            s.put("eth:" + from, eth(from).subtract(v));
            s.put("eth:" + to, eth(to).add(v));
        }

        void log(String address, String data, String... topics) {
            logs.add(new Log(address, data, java.util.Arrays.asList(topics)));
        }

        static void require(boolean ok, String reason) {
            if (!ok) throw new Revert(reason);
        }
    }

    final long chainId;
    final BigInteger gasPrice;
    State state = new State();
    final Map<String, Tx> txs = new LinkedHashMap<>();
    final List<Long> blockTimes = new ArrayList<>();
    final long firstBlock;

    Chain(long chainId, BigInteger gasPrice, long firstBlock) {
        this.chainId = chainId;
        this.gasPrice = gasPrice;
        this.firstBlock = firstBlock;
        blockTimes.add(now());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    long latest() {
        return firstBlock + blockTimes.size() - 1;
    }

    long blockTime(long n) {
        return blockTimes.get((int) (n - firstBlock));
    }

    String blockHash(long n) {
        return Hash.sha3String("block " + n + " " + blockTime(n));
    }

    /** Time passes: every recorded time (block times, contract times under "t:" keys) moves this far into the past. */
    synchronized void advanceTime(long seconds) {
        for (int i = 0; i < blockTimes.size(); i++) blockTimes.set(i, blockTimes.get(i) - seconds);
        for (Map.Entry<String, BigInteger> e : state.s.entrySet())
            if (e.getKey().startsWith("t:") && e.getValue().signum() > 0)
                e.setValue(e.getValue().subtract(BigInteger.valueOf(seconds)).max(BigInteger.ONE));
    }

    static BigInteger intrinsicGas(String data) {
        long g = 21000;
        for (byte b : Numeric.hexStringToByteArray(data == null ? "" : data)) g += b == 0 ? 4 : 16;
        return BigInteger.valueOf(g);
    }

    /** Outcome of running a call: output, gas used, or the revert reason. */
    static final class Result {
        String output = "0x", revert;
        BigInteger gasUsed;
    }

    /** Moves the value and runs the code at `to` on st (which the caller keeps or drops). */
    static Result exec(State st, String from, String to, BigInteger value, String data) {
        Result r = new Result();
        BigInteger gas = intrinsicGas(data);
        Contract c = to == null ? null : st.code.get(to);
        try {
            if (value.signum() > 0 && to != null) st.moveEth(from, to, value);
            if (c != null && data != null && !Numeric.cleanHexPrefix(data).isEmpty())
                r.output = c.call(st, to, from, data);
        } catch (Revert e) {
            r.revert = e.getMessage();
        }
        // In this stub, a call into contract code costs a flat 2100 gas plus 5000 per storage
        // write and 375 per log, on top of the intrinsic gas. A real node instead meters every EVM
        // opcode, so estimates and gasUsed here do not match a real chain.
        if (c != null) gas = gas.add(BigInteger.valueOf(2100 + 5000L * st.writes + 375L * st.logs.size()));
        r.gasUsed = gas;
        return r;
    }

    static String lower(String a) {
        return a == null ? null : a.toLowerCase();
    }

    static RpcError reverted(String reason) {
        String data = "0x08c379a0" + org.web3j.abi.FunctionEncoder.encodeConstructor(
                java.util.Collections.singletonList(new org.web3j.abi.datatypes.Utf8String(reason)));
        return new RpcError(3, "execution reverted", data);
    }

    /** eth_call: runs on a copy; a revert is the node's error. */
    synchronized String call(String from, String to, BigInteger value, String data) {
        State st = state.copy();
        st.now = now();
        Result r = exec(st, from, to, value, data);
        if (r.revert != null) throw reverted(r.revert);
        return r.output;
    }

    /** eth_estimateGas: the gas the call uses on a copy of the state. */
    synchronized BigInteger estimate(String from, String to, BigInteger value, String data) {
        if (state.eth(from).compareTo(value) < 0) throw new RpcError(-32000, "insufficient funds for transfer", null);
        State st = state.copy();
        st.now = now();
        Result r = exec(st, from, to, value, data);
        if (r.revert != null) throw reverted(r.revert);
        return r.gasUsed;
    }

    /** eth_sendRawTransaction: checks as a node does, then mines the transaction in a block of its own. */
    synchronized String send(String raw) {
        RawTransaction rt;
        String from;
        try {
            rt = TransactionDecoder.decode(raw);
            SignedRawTransaction srt = (SignedRawTransaction) rt;
            Long id = srt.getChainId();
            if (id != null && id != chainId) throw new RpcError(-32000, "invalid sender", null);
            from = lower(srt.getFrom());
        } catch (RpcError e) {
            throw e;
        } catch (Exception e) {
            throw new RpcError(-32000, "rlp: " + e.getMessage(), null);
        }
        String hash = Hash.sha3(raw);
        if (txs.containsKey(hash)) throw new RpcError(-32000, "already known", null);
        int n = rt.getNonce().compareTo(state.get("nonce:" + from));
        if (n < 0) throw new RpcError(-32000, "nonce too low", null);
        if (n > 0) throw new RpcError(-32000, "nonce too high", null);
        String data = rt.getData() == null ? "" : rt.getData();
        if (rt.getGasLimit().compareTo(intrinsicGas(data)) < 0) throw new RpcError(-32000, "intrinsic gas too low", null);
        if (state.eth(from).compareTo(rt.getGasLimit().multiply(rt.getGasPrice()).add(rt.getValue())) < 0)
            throw new RpcError(-32000, "insufficient funds for gas * price + value", null);
        String to = rt.getTo() == null || Numeric.cleanHexPrefix(rt.getTo()).isEmpty() ? null : lower(Numeric.prependHexPrefix(rt.getTo()));

        Tx tx = new Tx();
        tx.hash = hash;
        tx.from = from;
        tx.to = to;
        tx.input = Numeric.prependHexPrefix(data);
        tx.nonce = rt.getNonce();
        tx.value = rt.getValue();
        tx.gas = rt.getGasLimit();
        tx.gasPrice = rt.getGasPrice();
        org.web3j.crypto.Sign.SignatureData sig = ((SignedRawTransaction) rt).getSignatureData();
        tx.v = Numeric.toHexStringWithPrefix(Numeric.toBigInt(sig.getV()));
        tx.r = Numeric.toHexString(sig.getR());
        tx.s = Numeric.toHexString(sig.getS());

        // This stub mines each accepted transaction at once, in a new block of its own, and
        // returns its hash with the receipt already recorded. A real node puts the transaction in
        // a pool and includes it in a later block, possibly alongside other transactions.
        blockTimes.add(now());
        State st = state.copy();
        st.now = blockTime(latest());
        Result r = exec(st, from, to, tx.value, data);
        tx.ok = r.revert == null && r.gasUsed.compareTo(tx.gas) <= 0;
        tx.gasUsed = r.gasUsed.min(tx.gas);
        if (tx.ok) {
            state = st;
            for (Log l : st.logs) {
                l.tx = tx;
                l.index = tx.logs.size();
                tx.logs.add(l);
            }
            st.logs = new ArrayList<>();
            st.writes = 0;
        }
        state.s.put("nonce:" + from, tx.nonce.add(BigInteger.ONE));
        state.s.put("eth:" + from, state.eth(from).subtract(tx.gasUsed.multiply(tx.gasPrice)));
        tx.block = latest();
        txs.put(hash, tx);
        return hash;
    }
}
