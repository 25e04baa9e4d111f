package com.ad.adcaffe.network;

/**
 * 采集/上报 参数
 */
public class ReportConfig {


    /**
     * 默认采集/上报算法间隔
     * 600 seconds
     */
    public static int DEFAULT_INTERVAL_MS = 600000;
}
