/*
 * Same three fields as FuncStrategyBean plus content. ABTestProvider.getContent scans a list of
 * these and returns the content of the first entry whose stg_g_id equals the requested number;
 * MetaContentBean and ResponseEventBean carry such lists.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;

public class FuncStrategyContentBean implements Serializable {
    private int stg_id;
    private String content;
    private int stg_g_id;
    private long start_ts;

    public String getContent() {
        return content;
    }

    public long getStart_ts() {
        return start_ts;
    }

    public int getStg_g_id() {
        return stg_g_id;
    }

    public int getStg_id() {
        return stg_id;
    }

    public void setContent(String content) {
        this.content = content;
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
