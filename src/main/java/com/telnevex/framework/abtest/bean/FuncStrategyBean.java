/*
 * Holds stg_id, stg_g_id and start_ts with plain accessors; MetaBean and PostRequestBean carry
 * lists of it. It matches FuncStrategyContentBean minus content.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;

public class FuncStrategyBean implements Serializable {
    private int stg_id;
    private int stg_g_id;
    private long start_ts;

    public long getStart_ts() {
        return start_ts;
    }

    public int getStg_g_id() {
        return stg_g_id;
    }

    public int getStg_id() {
        return stg_id;
    }

    public void setStart_ts(long start_ts) {
        this.start_ts = start_ts;
    }

    public void setStg_g_id(int stg_g_id) {
        this.stg_g_id = stg_g_id;
    }

    public void setStg_id(int stg_id) {
        this.stg_id = stg_id;
    }
}
