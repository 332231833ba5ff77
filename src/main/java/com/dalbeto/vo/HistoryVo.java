/*
 * Holds one recorded call, with a getter and setter for each field and no checks, so any value,
 * null included, is kept as given. Gson, as the tests use it, maps the stored JSON by these field
 * names, so renaming a field loses stored values.
 */
package com.dalbeto.vo;

/**
 * One recorded call. The history is kept as a JSON list of these under "CallDetailsPro"; the
 * fields follow the columns in DBConstants.
 */
public class HistoryVo {

    /**
     * The tests give each call a distinct id and name its recording file after it.
     */
    private long id;
    private String recordingPath;
    private String contactImage;
    /**
     * Null when the call has no name; the history list then shows "Unknown".
     */
    private String contactName;
    private String contactNumber;
    /**
     * Kept as display text and shown unchanged in the row.
     */
    private String callDuration;
    private boolean favourite;
    /**
     * True for a call taken, false for one made; it picks the Incoming or Outgoing tab and the
     * row's arrow icon.
     */
    private boolean incoming;
    /**
     * Text in MyCallRecordingService.DATE_FORMAT. Rows split it after its 11-character date, and
     * start-up cleaning keeps a call whose date fails to parse.
     */
    private String callDateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRecordingPath() {
        return recordingPath;
    }

    public void setRecordingPath(String recordingPath) {
        this.recordingPath = recordingPath;
    }

    public String getContactImage() {
        return contactImage;
    }

    public void setContactImage(String contactImage) {
        this.contactImage = contactImage;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public String getCallDateTime() {
        return callDateTime;
    }

    public void setCallDateTime(String callDateTime) {
        this.callDateTime = callDateTime;
    }
}
