/*
 * Mutable holder for one vote contract's details, with plain getters and setters and no logic.
 * Amounts, times, address and block number are all kept as strings, so nothing is parsed, checked
 * or formatted here; four boolean flags record the vote's kind and status.
 */
package com.vallatia.supernest.bean;

public class VoteContractBean {
    /**
     * Stored exactly as given; no time format is checked or converted here.
     */
    private String createTime;
    private String myNNVote;
    /**
     * Accessors are named isNestVote and setNestVote, so getter-based JSON mappers expose this as
     * property nestVote, not isNestVote.
     */
    private boolean isNestVote;
    private String currentNNamount;
    private String contractAddress;
    /**
     * Held as text, so callers must parse it before comparing blocks; the setter accepts any
     * string, null included.
     */
    private String blockNum;
    private String destroyNest;
    private String myVoteAmount;
    private String circulation;
    private String currentVoteAmount;
    private String endTime;
    /**
     * Like the other flags, this stays false until its setter runs.
     */
    private boolean effective;
    private boolean stateOfEmergency;
    /**
     * Same naming as isNestVote: accessors isChange and setChange give a getter-based property
     * named change.
     */
    private boolean isChange;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMyNNVote() {
        return myNNVote;
    }

    public void setMyNNVote(String myNNVote) {
        this.myNNVote = myNNVote;
    }

    public boolean isNestVote() {
        return isNestVote;
    }

    public void setNestVote(boolean nestVote) {
        isNestVote = nestVote;
    }

    public String getCurrentNNamount() {
        return currentNNamount;
    }

    public void setCurrentNNamount(String currentNNamount) {
        this.currentNNamount = currentNNamount;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public String getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(String blockNum) {
        this.blockNum = blockNum;
    }


    public String getDestroyNest() {
        return destroyNest;
    }

    public void setDestroyNest(String destroyNest) {
        this.destroyNest = destroyNest;
    }

    public String getMyVoteAmount() {
        return myVoteAmount;
    }

    public void setMyVoteAmount(String myVoteAmount) {
        this.myVoteAmount = myVoteAmount;
    }

    public String getCirculation() {
        return circulation;
    }

    public void setCirculation(String circulation) {
        this.circulation = circulation;
    }


    public String getCurrentVoteAmount() {
        return currentVoteAmount;
    }

    public void setCurrentVoteAmount(String currentVoteAmount) {
        this.currentVoteAmount = currentVoteAmount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public boolean isStateOfEmergency() {
        return stateOfEmergency;
    }

    public void setStateOfEmergency(boolean stateOfEmergency) {
        this.stateOfEmergency = stateOfEmergency;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }
}
