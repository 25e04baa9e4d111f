/*
 * Wraps a list of FuncStrategyBean, and UploadEventBean holds one as event_meta. The list is null
 * until set.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;
import java.util.List;

public class MetaBean implements Serializable {
    private List<FuncStrategyBean> func_strategy;

    public List<FuncStrategyBean> getFunc_strategy() {
        return func_strategy;
    }

    public void setFunc_strategy(List<FuncStrategyBean> func_strategy) {
        this.func_strategy = func_strategy;
    }
}
