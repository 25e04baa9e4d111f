/*
 * Holds the parameters of one ad fetch for reporting: count, name, index, state, priority, mode
 * and an optional source. Every setter returns the same object, so calls can be chained. The
 * static factory derives state, priority and mode from the fetch outcome and the network state. It
 * never sets source, so source stays null unless setSource is called.
 */
package net.vallara.fetch.report;

import net.vallara.nativeads.wrapper.NetworkStates;

public class FetchInfo {

    private int count;
    private int index;

    private String name;

    private String source;

    private int state;

    private int priority;

    private int mode;


    /**
     * A positive count gives state 0 and priority 1. Otherwise priority is 2, and state is 1 when
     * retryCount is above 0 or 2 when it is 0 or negative; for example, count 0 with retryCount 3
     * gives state 1 and priority 2. Mode is 2 only for the IDLE network state and 1 for any other
     * value, including null. Name and index are stored as given.
     */
    public static FetchInfo create(int count, String name, int index, int retryCount, NetworkStates.NetworkState networkState) {
        int state;
        int priority;
        if (count > 0) {
            state = 0;
            priority = 1;
        } else {
            state = retryCount > 0 ? 1 : 2;
            priority = 2;
        }
        int mode = networkState != NetworkStates.NetworkState.IDLE ? 1 : 2;
        return new FetchInfo().setName(name).setCount(count).setIndex(index).setState(state).setPriority(priority).setMode(mode);
    }

    public int getIndex() {
        return index;
    }

    public FetchInfo setIndex(int index) {
        this.index = index;
        return this;
    }

    public FetchInfo setSource(String source) {
        this.source = source;
        return this;
    }


    public int getState() {
        return state;
    }

    public FetchInfo setState(int state) {
        this.state = state;
        return this;
    }

    public FetchInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getCount() {
        return count;
    }

    public FetchInfo setCount(int count) {
        this.count = count;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public FetchInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getSource() {
        return source;
    }

    public FetchInfo setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }
}
