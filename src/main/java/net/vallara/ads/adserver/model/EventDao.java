package net.vallara.ads.adserver.model;

/**
 * One cached custom event as read from EventDbHelper: its row id, its JSON and when it was stored.
 */
public class EventDao {
    private final int column_event_id;
    private final String column_event_json;
    private final long column_timestamp;

    public EventDao(int eventId, String eventJson, long timestamp) {
        this.column_event_id = eventId;
        this.column_event_json = eventJson;
        this.column_timestamp = timestamp;
    }

    public int getColumn_event_id() {
        return column_event_id;
    }

    public String getColumn_event_json() {
        return column_event_json;
    }
}
