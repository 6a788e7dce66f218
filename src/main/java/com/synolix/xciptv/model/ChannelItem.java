/*
 * Gives a read-only view of one channel's JSON object. Each getter reads one key with optString,
 * so a missing key gives an empty string and a numeric value comes back as its text. toString
 * gives the full JSON text, which WatchHistory stores and later parses back into a ChannelItem.
 */
package com.synolix.xciptv.model;

import org.json.JSONObject;

/**
 * One live channel, with the fields that the server's get_live_streams gives for it.
 */
public class ChannelItem {

    private final JSONObject fields;

    public ChannelItem(JSONObject fields) {
        // Keeps the given object itself, so later changes to that object show in the getters.
        this.fields = fields;
    }

    public String getNum() {
        return fields.optString("num");
    }

    public String getName() {
        return fields.optString("name");
    }

    public String getStreamType() {
        return fields.optString("stream_type");
    }

    public String getStreamId() {
        return fields.optString("stream_id");
    }

    public String getStreamIcon() {
        return fields.optString("stream_icon");
    }

    public String getEpgChannelId() {
        return fields.optString("epg_channel_id");
    }

    public String getAdded() {
        return fields.optString("added");
    }

    public String getCategoryId() {
        return fields.optString("category_id");
    }

    public String getCustomSid() {
        return fields.optString("custom_sid");
    }

    public String getTvArchive() {
        return fields.optString("tv_archive");
    }

    public String getDirectSource() {
        return fields.optString("direct_source");
    }

    public String getTvArchiveDuration() {
        return fields.optString("tv_archive_duration");
    }

    @Override
    public String toString() {
        // The round trip through new JSONObject in WatchHistory.getChannels relies on this
        // returning the whole JSON text.
        return fields.toString();
    }
}
