package net.vallara.lib.core.attribution;

/**
 * Where the app's install came from. The media source is the install channel; the campaign
 * fields stay "" where nothing names them.
 */
public class Attribution {

    /** Attribution status: the install came through a named media source. */
    public static final int STATUS_ATTRIBUTED = 1;
    /** Attribution status: organic, or no source known. */
    public static final int STATUS_ORGANIC = 0;

    private final String mediaSource;
    private final long actTs;

    Attribution(String mediaSource, long actTs) {
        this.mediaSource = mediaSource == null ? "" : mediaSource;
        this.actTs = actTs;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public String getChannel() {
        return mediaSource;
    }

    public String getAgency() {
        return "";
    }

    public String getCampaign() {
        return "";
    }

    public String getCampaignId() {
        return "";
    }

    public String getAdSet() {
        return "";
    }

    public String getAdsetId() {
        return "";
    }

    public String getAdGroup() {
        return "";
    }

    public String getAdId() {
        return "";
    }

    /** Activation time: when the app was first installed (ms). */
    public long getActTs() {
        return actTs;
    }

    public int getAttributionStatus() {
        return mediaSource.isEmpty() || "organic".equalsIgnoreCase(mediaSource) ? STATUS_ORGANIC : STATUS_ATTRIBUTED;
    }
}
