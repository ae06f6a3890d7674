/*
 * Stands in for the on-chain contracts the app calls (test code), with only the functions the app calls:
 * the ERC-20 tokens NN/NEST/NEST2, the mapping + vote factory + emergency contract (MAP), the vote contracts it creates,
 * nodeAssignment, tokenSave, tokenAbonus (dividend pool) and leveling. Storage lives in Chain.State; times come from the block.
 */
package com.vallatia.supernest.chain;

import com.vallatia.supernest.chain.Chain.State;

import org.web3j.abi.EventEncoder;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.ContractUtils;
import org.web3j.crypto.Hash;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.vallatia.supernest.chain.Chain.State.require;

/**
 * Each simulated contract is a Base subclass: call matches the first four bytes of the call data
 * against its registered signatures, decodes the rest by that signature's parameter types, runs
 * the subclass's switch against the shared State and ABI-encodes whatever values it returns. An
 * unknown selector or undecodable data reverts. All created vote addresses share the single VOTE
 * instance, which tells them apart by its own address in the State keys.
 */
final class Contracts {

    static final String TRANSFER = EventEncoder.buildEventSignature("Transfer(address,address,uint256)");
    static final String APPROVAL = EventEncoder.buildEventSignature("Approval(address,address,uint256)");
    static final String VOTE_CREATED = "0x1bb87cea1ec845d5ff33ce426abb11a8270438bdebc05068f73f971cb76d4435";
    static final BigInteger ZERO = BigInteger.ZERO;

    /** Decoded call arguments. */
    static final class Args {
        final List<Type> v;

        Args(List<Type> v) {
            this.v = v;
        }

        String addr(int i) {
            return v.get(i).toString().toLowerCase();
        }

        BigInteger num(int i) {
            return (BigInteger) v.get(i).getValue();
        }

        String str(int i) {
            return (String) v.get(i).getValue();
        }
    }

    /** A contract: its function signatures, dispatched by 4-byte selector; an unknown selector reverts. */
    abstract static class Base implements Chain.Contract {
        final Map<String, String> bySelector = new HashMap<>();

        Base(String... sigs) {
            for (String s : sigs) bySelector.put(Hash.sha3String(s).substring(2, 10), s);
        }

        abstract Type[] run(State st, String self, String sender, String sig, Args a);

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public String call(State st, String self, String sender, String data) {
            String hex = Numeric.cleanHexPrefix(data);
            String sig = hex.length() < 8 ? null : bySelector.get(hex.substring(0, 8).toLowerCase());
            require(sig != null, "unknown function");
            List<TypeReference<Type>> refs = new ArrayList<>();
            String params = sig.substring(sig.indexOf('(') + 1, sig.length() - 1);
            List<Type> args;
            try {
                if (!params.isEmpty())
                    for (String p : params.split(",")) refs.add((TypeReference) TypeReference.makeTypeReference(p));
                args = FunctionReturnDecoder.decode(hex.substring(8), refs);
                require(args.size() == refs.size(), "bad call data");
            } catch (ClassNotFoundException | RuntimeException e) {
                throw new Chain.Revert("bad call data");
            }
            Type[] out = run(st, self, sender, sig, new Args(args));
            return "0x" + (out.length == 0 ? "" : FunctionEncoder.encodeConstructor(Arrays.asList(out)));
        }
    }

    static Type[] out(Type... t) {
        return t;
    }

    static Uint256 u(BigInteger v) {
        return new Uint256(v);
    }

    static String word(BigInteger v) {
        return Numeric.toHexStringWithPrefixZeroPadded(v, 64);
    }

    static String word(String address) {
        return word(Numeric.toBigInt(address));
    }

    static BigInteger big(long v) {
        return BigInteger.valueOf(v);
    }

    // ---------------------------------------------------------------- ERC-20

    static final class Erc20 extends Base {
        final String name, symbol;
        final int decimals;

        Erc20(String name, String symbol, int decimals) {
            // Only these six functions are registered, so a totalSupply() call reverts with
            // "unknown function" in this stub, unlike an ERC-20 token, which the standard requires
            // to provide totalSupply().
            super("balanceOf(address)", "decimals()", "allowance(address,address)", "approve(address,uint256)",
                    "transfer(address,uint256)", "transferFrom(address,address,uint256)");
            this.name = name;
            this.symbol = symbol;
            this.decimals = decimals;
        }

        static String bal(String token, String owner) {
            return "bal:" + token + ":" + owner;
        }

        static String allow(String token, String owner, String spender) {
            return "allow:" + token + ":" + owner + ":" + spender;
        }

        static void move(State st, String token, String from, String to, BigInteger v) {
            require(st.get(bal(token, from)).compareTo(v) >= 0, "ERC20: transfer amount exceeds balance");
            st.put(bal(token, from), st.get(bal(token, from)).subtract(v));
            st.put(bal(token, to), st.get(bal(token, to)).add(v));
            st.log(token, word(v), TRANSFER, word(from), word(to));
        }

        /** transferFrom as called by `spender`: spends the allowance, then moves the tokens. */
        static void pull(State st, String token, String spender, String from, String to, BigInteger v) {
            BigInteger a = st.get(allow(token, from, spender));
            require(a.compareTo(v) >= 0, "ERC20: transfer amount exceeds allowance");
            st.put(allow(token, from, spender), a.subtract(v));
            move(st, token, from, to, v);
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            switch (sig) {
                case "balanceOf(address)":
                    return out(u(st.get(bal(self, a.addr(0)))));
                case "decimals()":
                    return out(new Uint8(decimals));
                case "allowance(address,address)":
                    return out(u(st.get(allow(self, a.addr(0), a.addr(1)))));
                case "approve(address,uint256)":
                    st.put(allow(self, sender, a.addr(0)), a.num(1));
                    st.log(self, word(a.num(1)), APPROVAL, word(sender), word(a.addr(0)));
                    return out(new Bool(true));
                case "transfer(address,uint256)":
                    move(st, self, sender, a.addr(0), a.num(1));
                    return out(new Bool(true));
                default: // transferFrom(address,address,uint256)
                    pull(st, self, sender, a.addr(0), a.addr(1), a.num(2));
                    return out(new Bool(true));
            }
        }
    }

    /** NEST in circulation: all of the token except what nodeAssignment still holds to hand out. */
    static BigInteger circulation(State st, String token) {
        return st.get("supply:" + token).subtract(st.get(Erc20.bal(token, st.addr("name:nodeAssignment"))));
    }

    // ---------------------------------------------------------------- MAP: mapping, vote factory, emergency

    static final class Mapping extends Base {
        Mapping() {
            super("checkAddress(string)", "checkEmergencyPerson(address)", "getUrgentEndTime()", "checkStateOfEmergency()",
                    "checkVoteNow()", "getAverageBlockNest()", "createVote(address,uint256)", "nestNodeVote(address,uint256)",
                    "sendNestNodeForStateOfEmergency(uint256)", "turnOutNestNodeForStateOfEmergency()", "changeStateOfEmergency()");
        }

        /** True while any created vote is open: in its node stage, or a NEST vote before its end time. */
        static boolean voteNow(State st) {
            for (int i = 0; i < st.get("votes").intValue(); i++) {
                String v = st.addr("vote:" + i);
                if (st.now < Vote.nodeEnd(st, v) || Vote.isNest(st, v) && st.now < st.get("t:end:" + v).longValue())
                    return true;
            }
            return false;
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            String nn = st.addr("name:NN");
            switch (sig) {
                case "checkAddress(string)":
                    return out(new Address(st.addr("map:" + a.str(0))));
                case "checkEmergencyPerson(address)":
                    return out(u(st.get("emg:" + a.addr(0))));
                case "getUrgentEndTime()":
                    return out(u(st.get("t:urgentEnd")));
                case "checkStateOfEmergency()":
                    return out(new Bool(st.get("emergency").signum() > 0));
                case "checkVoteNow()":
                    return out(new Bool(voteNow(st)));
                case "getAverageBlockNest()":
                    return out(u(st.get("p:averageBlockNest")));
                case "createVote(address,uint256)": {
                    BigInteger n = st.get("votes");
                    String vote = ContractUtils.generateContractAddress(self, n.add(BigInteger.ONE)).toLowerCase();
                    Erc20.pull(st, nn, self, sender, vote, a.num(1));
                    st.code.put(vote, VOTE);
                    st.put("votes", n.add(BigInteger.ONE));
                    st.putAddr("vote:" + n, vote);
                    st.putAddr("impl:" + vote, a.addr(0));
                    st.put("t:create:" + vote, big(st.now));
                    st.put("t:end:" + vote, big(st.now + st.get("p:votePeriod").longValue()));
                    st.put("emergency:" + vote, st.get("emergency"));
                    Vote.addNN(st, vote, sender, a.num(1));
                    st.log(self, word(vote), VOTE_CREATED);
                    return out();
                }
                case "nestNodeVote(address,uint256)": {
                    String vote = a.addr(0);
                    require(st.code.get(vote) == VOTE, "not a vote");
                    require(st.now < Vote.nodeEnd(st, vote), "node vote ended");
                    Erc20.pull(st, nn, self, sender, vote, a.num(1));
                    Vote.addNN(st, vote, sender, a.num(1));
                    return out();
                }
                case "sendNestNodeForStateOfEmergency(uint256)":
                    Erc20.pull(st, nn, self, sender, self, a.num(0));
                    st.put("emg:" + sender, st.get("emg:" + sender).add(a.num(0)));
                    st.put("emgTotal", st.get("emgTotal").add(a.num(0)));
                    return out();
                case "turnOutNestNodeForStateOfEmergency()": {
                    BigInteger mine = st.get("emg:" + sender);
                    require(mine.signum() > 0, "nothing deposited");
                    st.put("emg:" + sender, ZERO);
                    st.put("emgTotal", st.get("emgTotal").subtract(mine));
                    Erc20.move(st, nn, self, sender, mine);
                    return out();
                }
                default: // changeStateOfEmergency()
                    if (st.get("emergency").signum() == 0) {
                        require(st.get("emgTotal").compareTo(st.get("p:emergencyThreshold")) >= 0, "not enough NN deposited");
                        st.put("emergency", BigInteger.ONE);
                        st.put("t:urgentEnd", big(st.now + st.get("p:emergencyPeriod").longValue()));
                    } else {
                        require(st.now >= st.get("t:urgentEnd").longValue(), "emergency period not over");
                        st.put("emergency", ZERO);
                        st.put("t:urgentEnd", ZERO);
                    }
                    return out();
            }
        }
    }

    // ---------------------------------------------------------------- vote contract (one body at every created address)

    static final Vote VOTE = new Vote();

    static final class Vote extends Base {
        Vote() {
            super("checkImplementAddress()", "getVoteInfo(address)", "getPreviousSavedNest(address,address)",
                    "nestVoteCancel()", "turnOutNestNode()");
        }

        static long nodeEnd(State st, String vote) {
            return st.get("t:create:" + vote).longValue() + st.get("p:nodeVoteStage").longValue();
        }

        /** Past the node stage: the NN votes reached the threshold. */
        static boolean isNest(State st, String vote) {
            return st.get("nest:" + vote).signum() > 0;
        }

        static void addNN(State st, String vote, String user, BigInteger n) {
            st.put("nn:" + vote, st.get("nn:" + vote).add(n));
            st.put("myNN:" + vote + ":" + user, st.get("myNN:" + vote + ":" + user).add(n));
            if (st.get("nn:" + vote).compareTo(st.get("p:nodeVoteThreshold")) >= 0) st.put("nest:" + vote, BigInteger.ONE);
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            switch (sig) {
                case "checkImplementAddress()":
                    return out(new Address(st.addr("impl:" + self)));
                case "getVoteInfo(address)": {
                    String user = a.addr(0);
                    BigInteger circ = circulation(st, st.addr("map:nest"));
                    BigInteger votes = st.get("nestVotes:" + self);
                    boolean effective = votes.signum() > 0
                            && votes.multiply(big(100)).compareTo(circ.multiply(big(51))) >= 0;
                    return out(u(st.get("t:create:" + self)), u(st.get("t:end:" + self)),
                            u(st.get("myNN:" + self + ":" + user)), new Bool(isNest(st, self)), u(st.get("nn:" + self)),
                            u(st.get("destroyNest:" + self)), u(st.get("myVote:" + self + ":" + user)), u(circ), u(votes),
                            new Bool(effective), new Bool(st.get("emergency:" + self).signum() > 0),
                            new Bool(st.get("isChange:" + self).signum() > 0));
                }
                case "getPreviousSavedNest(address,address)":
                    return out(u(TokenSave.savedAt(st, a.addr(1), a.addr(0), st.get("t:create:" + self).longValue())));
                case "nestVoteCancel()": {
                    BigInteger mine = st.get("myVote:" + self + ":" + sender);
                    require(mine.signum() > 0, "no vote to cancel");
                    require(st.now < st.get("t:end:" + self).longValue(), "vote ended");
                    st.put("myVote:" + self + ":" + sender, ZERO);
                    st.put("nestVotes:" + self, st.get("nestVotes:" + self).subtract(mine));
                    return out();
                }
                default: { // turnOutNestNode()
                    BigInteger mine = st.get("myNN:" + self + ":" + sender);
                    require(mine.signum() > 0, "no NN in this vote");
                    require(st.now >= nodeEnd(st, self), "node vote still running");
                    st.put("myNN:" + self + ":" + sender, ZERO);
                    Erc20.move(st, st.addr("name:NN"), self, sender, mine);
                    return out();
                }
            }
        }
    }

    // ---------------------------------------------------------------- nodeAssignment

    static final class NodeAssignment extends Base {
        NodeAssignment() {
            super("checkNodeNum()", "nodeGet()");
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            BigInteger mine = st.get("claim:" + sender);
            if (sig.equals("checkNodeNum()")) return out(u(mine));
            require(mine.signum() > 0, "nothing to claim");
            st.put("claim:" + sender, ZERO);
            Erc20.move(st, st.addr("name:NEST"), self, sender, mine);
            return out();
        }
    }

    // ---------------------------------------------------------------- tokenSave (holds the saved tokens)

    static final class TokenSave extends Base {
        TokenSave() {
            super("getCurrentSavedNest(address,address)");
        }

        static String key(String token, String user) {
            return "saved:" + token + ":" + user;
        }

        /** Sets a saved amount and keeps its history (time, amount) for getPreviousSavedNest. */
        static void set(State st, String token, String user, BigInteger v) {
            st.put(key(token, user), v);
            int n = st.get("savedN:" + token + ":" + user).intValue();
            st.put("t:savedT:" + token + ":" + user + ":" + n, big(st.now));
            st.put("savedV:" + token + ":" + user + ":" + n, v);
            st.put("savedN:" + token + ":" + user, big(n + 1));
        }

        /** The amount saved at `time` (the last change at or before it). */
        static BigInteger savedAt(State st, String token, String user, long time) {
            BigInteger v = ZERO;
            for (int i = 0; i < st.get("savedN:" + token + ":" + user).intValue(); i++)
                if (st.get("t:savedT:" + token + ":" + user + ":" + i).longValue() <= time)
                    v = st.get("savedV:" + token + ":" + user + ":" + i);
            return v;
        }

        static void depositIn(State st, String save, String token, String user, BigInteger amount) {
            Erc20.pull(st, token, save, user, save, amount);
            set(st, token, user, st.get(key(token, user)).add(amount));
        }

        static void takeOut(State st, String save, String token, String user, BigInteger amount) {
            require(st.get(key(token, user)).compareTo(amount) >= 0, "more than saved");
            set(st, token, user, st.get(key(token, user)).subtract(amount));
            Erc20.move(st, token, save, user, amount);
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            return out(u(st.get(key(a.addr(1), a.addr(0)))));
        }
    }

    // ---------------------------------------------------------------- tokenAbonus (dividend pool, holds ETH)

    static final class TokenAbonus extends Base {
        TokenAbonus() {
            super("getAbonusInfo(address)", "getAbonusBalance()", "depositIn(uint256,address)",
                    "takeOut(uint256,address)", "getAbonus(address)");
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            long period = st.get("p:abonusPeriod").longValue(), window = st.get("p:abonusWindow").longValue();
            long k = Math.floorDiv(st.now - st.get("t:abonusStart").longValue(), period);
            long start = st.get("t:abonusStart").longValue() + k * period;
            boolean inWindow = st.now < start + window;
            String save = st.addr("name:tokenSave");
            if (sig.equals("getAbonusBalance()")) return out(u(st.eth(self)));
            String token = a.addr(sig.startsWith("getAbonus") ? 0 : 1);
            String claimedKey = "claimed:" + k + ":" + token + ":" + sender;
            boolean claimed = st.get(claimedKey).signum() > 0;
            BigInteger snap = st.get("pool:" + k);
            BigInteger pool = snap.signum() > 0 ? snap : st.eth(self);
            BigInteger saved = st.get(TokenSave.key(token, sender));
            BigInteger circ = circulation(st, token);
            BigInteger share = claimed || circ.signum() == 0 ? ZERO : pool.multiply(saved).divide(circ);
            switch (sig) {
                case "getAbonusInfo(address)":
                    return out(u(big(start + period)), u(big(start + window)), u(pool), u(circ), u(saved), u(share),
                            u(st.get(Erc20.allow(token, sender, save))), u(st.get(Erc20.bal(token, sender))), new Bool(claimed));
                case "depositIn(uint256,address)":
                    require(!inWindow, "receive window: no deposits");
                    TokenSave.depositIn(st, save, token, sender, a.num(0));
                    return out();
                case "takeOut(uint256,address)":
                    TokenSave.takeOut(st, save, token, sender, a.num(0));
                    return out();
                default: // getAbonus(address)
                    require(inWindow, "not in the receive window");
                    require(!claimed, "already claimed this period");
                    require(share.signum() > 0, "nothing to claim");
                    if (snap.signum() == 0) st.put("pool:" + k, pool);
                    st.put(claimedKey, BigInteger.ONE);
                    st.moveEth(self, sender, share);
                    return out();
            }
        }
    }

    // ---------------------------------------------------------------- leveling

    static final class Leveling extends Base {
        Leveling() {
            super("checkEthMapping(address)");
        }

        @Override
        Type[] run(State st, String self, String sender, String sig, Args a) {
            return out(u(st.get("ethMapping:" + a.addr(0))));
        }
    }
}
