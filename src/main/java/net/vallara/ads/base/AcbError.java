package net.vallara.ads.base;

/**
 * The one error type of the ad core: a numeric code, a message, and for errors a vendor SDK
 * reported, the vendor's name and its own code.
 */
public class AcbError {

    /** Code of an error raised by a vendor SDK; the vendor's own code is kept apart. */
    public static final int VENDOR_ERROR = 3;

    /** Code of a load that the load limits refused. */
    public static final int LOAD_LIMITED = 5;

    private final int code;
    private final String message;
    private final String vendor;
    private final int vendorCode;

    public AcbError(int code, String message) {
        this(code, message, null, 0);
    }

    private AcbError(int code, String message, String vendor, int vendorCode) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.vendor = vendor;
        this.vendorCode = vendorCode;
    }

    public static AcbError create(int code) {
        return new AcbError(code, defaultMessage(code));
    }

    public static AcbError create(int code, String message) {
        return new AcbError(code, message);
    }

    public static AcbError create(String vendor, String message) {
        return new AcbError(VENDOR_ERROR, message, vendor, 0);
    }

    public static AcbError create(String vendor, int vendorCode, String message) {
        return new AcbError(VENDOR_ERROR, message, vendor, vendorCode);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Who raised the error and with which code of its own; empty for the core's errors. */
    public String getUserInfo() {
        return vendor == null ? "" : vendor + " (" + vendorCode + ")";
    }

    /** The reason that analytics report for a failed load. */
    public static String reasonOf(AcbError error) {
        if (error == null) {
            return "unknown";
        }
        return error.vendor == null ? error.code + ": " + error.message
                : error.code + ": " + error.vendor + " " + error.vendorCode + " " + error.message;
    }

    @Override
    public String toString() {
        return "AcbError{" + reasonOf(this) + "}";
    }

    private static String defaultMessage(int code) {
        switch (code) {
            case 1: return "Invalid arguments";
            case 2: return "No config for placement";
            case VENDOR_ERROR: return "Vendor error";
            case 4: return "Load timeout";
            case LOAD_LIMITED: return "Too many loads";
            case 9: return "Show failed";
            case 14: return "Ad filtered";
            case 15: return "No app id or placement id";
            case 20: return "No fill";
            case 23: return "No activity";
            case 25: return "Standby timeout";
            case 26: return "Switch all_no_fill on";
            case 27: return "Switch all_fake on";
            default: return "Error " + code;
        }
    }
}
