/*
 * Wraps the FuncStrategyContentBean list that ABTestProvider parses from stored JSON; a null or
 * empty list makes every lookup return an empty string.
 */
package com.telnevex.framework.abtest.bean;

import java.io.Serializable;
import java.util.List;

public class MetaContentBean implements Serializable {
    private List<FuncStrategyContentBean> func_strategy;

    public List<FuncStrategyContentBean> getFunc_strategy() {
        return func_strategy;
    }

    public void setFunc_strategy(List<FuncStrategyContentBean> func_strategy) {
        this.func_strategy = func_strategy;
    }
}
