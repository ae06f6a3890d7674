/*
 * greenDAO entity for one message-center row per outgoing transaction. DBUtil builds rows through
 * the full constructor with a null id and the current time. It later changes only state and reads
 * rows back by id order. State holds one of the three STATE constants, and txStatus holds a
 * ContractStatus code. The no-argument constructor leaves every number at zero, which makes state
 * equal STATE_PENDING.
 */
package db.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 消息中心：每笔发出的交易一行
 */
@Entity
public class MessageCenterBean {

    //交易状态 state：待确认、成功、失败
    public static final int STATE_PENDING = 0;
    /**
     * Rows keep the value STATE_PENDING until DBUtil.updateState moves them to success or failure;
     * queryPending selects only the pending value.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILURE = 2;

    /**
     * A null id on insert lets greenDAO assign the next increasing key; DBUtil pages by this id in
     * descending order, so larger ids come first.
     */
    @Id(autoincrement = true)
    private Long id;

    /**
     * Boxed Long, so a row may have no contract id.
     */
    private Long contractId;

    private String hash;

    /**
     * Stored as the int passed to DBUtil's insert, with no check on its range.
     */
    private int txType;

    //ContractStatus 代码，即 ContractStatus.MESSAGE_STATUS 的下标
    private int txStatus;

    /**
     * Stored as the int passed to DBUtil; the short insert overload passes it straight through.
     */
    private int contractType;

    private String contractAddress;

    //AssetChangeList 的 JSON
    private String assetChangeListJson;

    /**
     * Null for rows written by DBUtil's short insert overload.
     */
    private String tokenType;

    /**
     * False for rows from the short insert overload; its accessors are named getIsPublish and
     * setIsPublish.
     */
    private boolean isPublish;

    /**
     * Null for rows from the short insert overload.
     */
    private String optionAddress;

    /**
     * Kept as a String, so the amount is stored exactly as given and no numeric conversion happens
     * here.
     */
    private String optionAmount;

    /**
     * Holds STATE_PENDING, STATE_SUCCESS or STATE_FAILURE; DBUtil substitutes STATE_PENDING when
     * its caller passes null.
     */
    private int state;

    //保存时间（毫秒）
    private long time;

    /**
     * Parameters follow the field order; DBUtil passes a null id, and passes
     * System.currentTimeMillis() as time.
     */
    public MessageCenterBean(Long id, Long contractId, String hash, int txType, int txStatus, int contractType,
                             String contractAddress, String assetChangeListJson, String tokenType, boolean isPublish,
                             String optionAddress, String optionAmount, int state, long time) {
        this.id = id;
        this.contractId = contractId;
        this.hash = hash;
        this.txType = txType;
        this.txStatus = txStatus;
        this.contractType = contractType;
        this.contractAddress = contractAddress;
        this.assetChangeListJson = assetChangeListJson;
        this.tokenType = tokenType;
        this.isPublish = isPublish;
        this.optionAddress = optionAddress;
        this.optionAmount = optionAmount;
        this.state = state;
        this.time = time;
    }

    /**
     * All fields keep Java defaults here: object fields null, ints and time 0, so state reads as
     * STATE_PENDING.
     */
    public MessageCenterBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContractId() {
        return this.contractId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getTxType() {
        return this.txType;
    }

    public void setTxType(int txType) {
        this.txType = txType;
    }

    public int getTxStatus() {
        return this.txStatus;
    }

    public void setTxStatus(int txStatus) {
        this.txStatus = txStatus;
    }

    public int getContractType() {
        return this.contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public String getContractAddress() {
        return this.contractAddress;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public String getAssetChangeListJson() {
        return this.assetChangeListJson;
    }

    public void setAssetChangeListJson(String assetChangeListJson) {
        this.assetChangeListJson = assetChangeListJson;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public boolean getIsPublish() {
        return this.isPublish;
    }

    public void setIsPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    public String getOptionAddress() {
        return this.optionAddress;
    }

    public void setOptionAddress(String optionAddress) {
        this.optionAddress = optionAddress;
    }

    public String getOptionAmount() {
        return this.optionAmount;
    }

    public void setOptionAmount(String optionAmount) {
        this.optionAmount = optionAmount;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Only changes the object; DBUtil.updateState follows this with dao.update to persist it.
     */
    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
