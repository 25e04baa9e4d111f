package net.vallara.nativeads.wrapper;

/**
 * Whether a placement's vendors were still loading when a fetch was reported (FetchInfo's mode).
 */
public class NetworkStates {
    public enum NetworkState {
        IDLE, LOADING
    }
}
