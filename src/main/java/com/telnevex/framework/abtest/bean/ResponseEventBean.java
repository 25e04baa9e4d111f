/*
 * Holds bid, ts and a list of FuncStrategyContentBean, the same element type MetaContentBean uses,
 * so the same list can be set on either. Fields stay null or zero until set.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseEventBean implements Serializable {
    private String bid;
    private long ts;
    private List<FuncStrategyContentBean> func_strategy;

    public String getBid() {
        return bid;
    }

    public List<FuncStrategyContentBean> getFunc_strategy() {
        return func_strategy;
    }

    public long getTs() {
        return ts;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setFunc_strategy(List<FuncStrategyContentBean> func_strategy) {
        this.func_strategy = func_strategy;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
