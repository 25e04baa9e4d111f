/*
 * Builds ETL event messages as maps from field number to value and encodes them with protobuf's
 * CodedOutputStream. Each message type is a holder class whose Builder is itself the message.
 * Setters store a value under a fixed number, and build returns the same object. toByteArray walks
 * the fields in number order and writes nested builders, strings, numbers and lists, each in its
 * own wire form.
 */
package net.vallara.internal.common.etl;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ETL event messages that EtlParamsUtils and FetchReporter post, in the protobuf wire format.
 * Each builder keeps its fields by number; a field left unset or set to null is not written.
 */
public final class EtlProto {
    private EtlProto() {
    }

    /**
     * The unchecked cast of this to B is correct only because each subclass names itself as B, as
     * in Builder extends Message<Builder>.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Message<B extends Message<B>> {
        /**
         * TreeMap keeps the keys in ascending order, so fields are written in number order
         * whatever order the setters ran in. Setting the same number twice keeps the last value.
         */
        private final Map<Integer, Object> fields = new TreeMap<>();

        /**
         * Package-private, so only code in this package can fill fields; it returns this so
         * setters can be chained.
         */
        B set(int number, Object value) {
            fields.put(number, value);
            return (B) this;
        }

        /**
         * Returns the builder itself, not a copy, so later setter calls still change the message
         * that build returned.
         */
        public B build() {
            return (B) this;
        }

        /**
         * Encodes from the current fields on every call, with nested messages encoded recursively,
         * depth first.
         */
        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // This stream buffers internally, which is why flush must run before the bytes are
            // read out.
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                for (Map.Entry<Integer, Object> field : fields.entrySet()) {
                    Object value = field.getValue();
                    // A List value is a repeated field: each element is written under the same
                    // number, and an empty list writes nothing. Any other value is wrapped in a
                    // one-element list so that both take the same path.
                    for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                        if (item instanceof Message) {
                            // Nested messages are length-delimited. For field 4 the tag is (4 <<
                            // 3) | 2 = 34, followed by the nested byte count and then the bytes.
                            out.writeByteArray(field.getKey(), ((Message<?>) item).toByteArray());
                        } else if (item instanceof String) {
                            // Strings are UTF-8 and length-delimited: field 1 set to "ab" encodes
                            // as tag 10, length 2, then the two bytes.
                            out.writeString(field.getKey(), (String) item);
                        } else if (item != null) {
                            // Every other value is written as an int64 varint with wire type 0.
                            // For example, setWeight(5) writes tag (5 << 3) | 0 = 40 and then the
                            // byte 5. A negative int, such as a timezone offset, takes ten bytes.
                            out.writeInt64(field.getKey(), ((Number) item).longValue());
                        }
                    }
                }
                out.flush();
            } catch (IOException e) {
                // The stream is in memory, so the checked IOException is rethrown unchecked and
                // callers need not catch it.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }

    /**
     * Holder only; its Builder is both the builder and the message.
     */
    public static final class FetchEvent {
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Fields 1 to 41 run in declaration order. Numbers above 15 need two-byte tags, so field
         * 18 as a string encodes tag 146 as the bytes 0x92 0x01.
         */
        public static final class Builder extends Message<Builder> {
            public Builder setEventName(String v) { return set(1, v); }
            public Builder setTimestamp(long v) { return set(2, v); }
            public Builder setTimezoneOffset(int v) { return set(3, v); }
            /**
             * The nested builder is kept by reference and encoded only when toByteArray runs, so
             * changes made to it after this call still appear.
             */
            public Builder setRequest(FetchRequest.Builder v) { return set(4, v); }
            public Builder setAppVersionCode(String v) { return set(5, v); }
            public Builder setAppVersionName(String v) { return set(6, v); }
            public Builder setPackageName(String v) { return set(7, v); }
            public Builder setAppVersion(String v) { return set(8, v); }
            public Builder setAppChannel(String v) { return set(9, v); }
            public Builder setNetworkType(String v) { return set(10, v); }
            public Builder setSdkVersion(String v) { return set(11, v); }
            public Builder setChannel(String v) { return set(12, v); }
            public Builder setCountry(String v) { return set(13, v); }
            public Builder setBrand(String v) { return set(14, v); }
            public Builder setModel(String v) { return set(15, v); }
            public Builder setOsVersion(String v) { return set(16, v); }
            public Builder setOs(String v) { return set(17, v); }
            public Builder setDeviceId(String v) { return set(18, v); }
            public Builder setImei(String v) { return set(19, v); }
            public Builder setCustomerId(String v) { return set(20, v); }
            public Builder setImsi(String v) { return set(21, v); }
            public Builder setMacAddress(String v) { return set(22, v); }
            public Builder setEventValue(String v) { return set(23, v); }
            public Builder setMediaSource(String v) { return set(24, v); }
            public Builder setCampaignId(String v) { return set(25, v); }
            public Builder setAdsetId(String v) { return set(26, v); }
            public Builder setAdId(String v) { return set(27, v); }
            public Builder setAttrChannel(String v) { return set(28, v); }
            public Builder setActTs(String v) { return set(29, v); }
            public Builder setClientKey(String v) { return set(30, v); }
            public Builder setUidValue(String v) { return set(31, v); }
            public Builder setUidSource(String v) { return set(32, v); }
            public Builder setAcbAdsVersion(String v) { return set(33, v); }
            public Builder setSessionId(String v) { return set(34, v); }
            public Builder setDeviceType(String v) { return set(35, v); }
            public Builder setAdvertisingId(String v) { return set(36, v); }
            public Builder setUserId(String v) { return set(37, v); }
            public Builder setCampaign(String v) { return set(38, v); }
            public Builder setAdSet(String v) { return set(39, v); }
            public Builder setAdGroup(String v) { return set(40, v); }
            public Builder setAttributionStatus(String v) { return set(41, v); }
        }
    }

    /**
     * Holder of the request message that FetchEvent nests as field 4.
     */
    public static final class FetchRequest {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message<Builder> {
            public Builder setPlacement(String v) { return set(1, v); }
            public Builder setType(String v) { return set(2, v); }
            public Builder setIndex(String v) { return set(3, v); }
            public Builder setAdId(String v) { return set(4, v); }
            public Builder setExtra(String v) { return set(5, v); }
            public Builder setExtraInfo(String v) { return set(6, v); }
            public Builder setAppId(String v) { return set(7, v); }
            public Builder setConstrainPrefix(String v) { return set(8, v); }
            public Builder setClickDelay(long v) { return set(9, v); }
            public Builder setRewardDelay(long v) { return set(10, v); }
            public Builder setTimestamp(long v) { return set(11, v); }
            /**
             * RequestSummaryItem has no fields, so each element encodes as tag (12 << 3) | 2 = 98
             * followed by length 0.
             */
            public Builder setSummaryItems(List<RequestSummaryItem> v) { return set(12, v); }
            public Builder setName(String v) { return set(13, v); }
            /**
             * Priority, count, mode and state go out as int64 varints, like every number here.
             */
            public Builder setPriority(int v) { return set(14, v); }
            public Builder setCount(int v) { return set(15, v); }
            public Builder setMode(int v) { return set(16, v); }
            public Builder setState(int v) { return set(17, v); }
            /**
             * Replaces any earlier list under field 18 rather than appending to it; calling it
             * twice keeps only the second list.
             */
            public Builder addAllItems(List<EventItem.Builder> v) { return set(18, v); }
        }
    }

    /**
     * Holder of the vendor entries listed in FetchRequest field 18.
     */
    public static final class EventItem {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message<Builder> {
            public Builder setVendorName(String v) { return set(1, v); }
            public Builder setVendorInfo(String v) { return set(2, v); }
            public Builder setPlacementId(String v) { return set(3, v); }
            public Builder setWaterfallId(String v) { return set(4, v); }
            /**
             * An int like the other numbers. A weight of 0 is still written, as the value 0, since
             * only null is skipped.
             */
            public Builder setWeight(int v) { return set(5, v); }
            public Builder setVendorParams(String v) { return set(6, v); }
        }
    }

    /** One entry of a request summary; its callers set no fields yet. */
    public static final class RequestSummaryItem extends Message<RequestSummaryItem> {
    }

    /**
     * Holder of a device message with its own numbering: customer id is field 20 in FetchEvent but
     * 5 here, and OS version is 16 there but 7 here.
     */
    public static final class DeviceInfo {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends Message<Builder> {
            public Builder setCpuPlatform(String v) { return set(1, v); }
            public Builder setSimOperator(String v) { return set(2, v); }
            public Builder setMemInfo(String v) { return set(3, v); }
            public Builder setScreenSize(String v) { return set(4, v); }
            public Builder setCustomerId(String v) { return set(5, v); }
            public Builder setOs(String v) { return set(6, v); }
            public Builder setOsVersion(String v) { return set(7, v); }
            public Builder setOsApiLevel(String v) { return set(8, v); }
            public Builder setCountry(String v) { return set(9, v); }
            public Builder setLanguage(String v) { return set(10, v); }
            public Builder setBrand(String v) { return set(11, v); }
            public Builder setModel(String v) { return set(12, v); }
            public Builder setAppChannel(String v) { return set(13, v); }
            public Builder setUserId(String v) { return set(14, v); }
            public Builder setPackageName(String v) { return set(15, v); }
            public Builder setAppVersionName(String v) { return set(16, v); }
            public Builder setAppVersion(String v) { return set(17, v); }
            public Builder setNetworkType(String v) { return set(18, v); }
            public Builder setMacAddress(String v) { return set(19, v); }
            public Builder setDeviceImei(String v) { return set(20, v); }
            public Builder setAttrChannel(String v) { return set(21, v); }
            public Builder setDeviceImsi(String v) { return set(22, v); }
            /**
             * The only non-string field of this message, written as an int64 varint.
             */
            public Builder setTimestamp(long v) { return set(23, v); }
            public Builder setMediaSource(String v) { return set(24, v); }
            public Builder setCampaignId(String v) { return set(25, v); }
            public Builder setAdsetId(String v) { return set(26, v); }
            public Builder setAdId(String v) { return set(27, v); }
            public Builder setActTs(String v) { return set(28, v); }
            public Builder setGoogleAdId(String v) { return set(29, v); }
            public Builder setProviderId(String v) { return set(30, v); }
            public Builder setFingerprint(String v) { return set(31, v); }
            public Builder setAndroidId(String v) { return set(32, v); }
            public Builder setBssid(String v) { return set(33, v); }
            public Builder setSsid(String v) { return set(34, v); }
            public Builder setCarrier(String v) { return set(35, v); }
            public Builder setImei(String v) { return set(36, v); }
            public Builder setIccid(String v) { return set(37, v); }
            public Builder setSubscriberId(String v) { return set(38, v); }
            /**
             * Field 39 is the highest here; like every field, it is written only when set to a
             * non-null value.
             */
            public Builder setPhoneNumber(String v) { return set(39, v); }
        }
    }
}
