/*
 * Parses the server's subscription result into messaging credentials, the targeted channel id and
 * a map of channels keyed by name, then saves each channel's JSON to a file in the app's files
 * directory. readChannels later rebuilds the map from that file, so an instance made with the
 * empty constructor can be restored without a server result. Both paths share the single map that
 * getChannels returns and addChannel extends.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingSubscriptions {

    private static final String TAG = MessagingSubscriptions.class.getSimpleName();

    /**
     * Channels keyed by channel name; a later channel with the same name replaces the earlier one.
     */
    private final Map<String, MessagingChannel> channels = new HashMap<>();

    private MessagingCredentials credentials;

    private String targetedChannel;

    public MessagingSubscriptions() { }

    public MessagingSubscriptions(JSONObject result) {
        buildSubscriptionsFromResult(result);
    }

    /**
     * A result without a "results" object leaves credentials, targeted channel and the map empty
     * and writes nothing. If "targeted_channel_id" or "channels" is missing, the exception stops
     * parsing before any channel is added, so the saved file is not rewritten.
     */
    private void buildSubscriptionsFromResult(JSONObject result) {
        try {
            final JSONObject ret = result.optJSONObject("results");
            if (ret == null) { return; }

            credentials = new MessagingCredentials(ret);
            targetedChannel = ret.getString("targeted_channel_id");

            JSONArray channelsResult = ret.getJSONArray("channels");
            for (int i = 0; i < channelsResult.length(); i++) {
                JSONObject channelResult = channelsResult.getJSONObject(i);
                if (channelResult != null) {
                    MessagingChannel channel = new MessagingChannel(channelResult);
                    channels.put(channel.getName(), channel);
                }
            }
            // Saving only after the whole list parses keeps the file in step with the complete set
            // of channels from this result.
            writeChannels();
        } catch (JSONException e) {
            CCLogger.error(TAG, "buildSubscriptionsFromResults",
                    "Unable to build subscriptions, result = " + result, e);
        }
    }

    public MessagingCredentials getCredentials() {
        return credentials;
    }

    /**
     * Resolves to a file named "channels" in the app's internal files directory; the writer and
     * the reader share this one path.
     */
    private String getPath() {
        return ApplicationDelegate.getContext().getFilesDir() + File.separator + "channels";
    }

    /**
     * FileWriter truncates the file, so each call replaces it with one JSON object per line and
     * newlines only between entries; two channels give "{a}\n{b}" with no trailing newline.
     */
    private void writeChannels() {
        try {
            File file = new File(getPath());
            if(!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            int i = 0;
            for (String channelName : channels.keySet()) {
                MessagingChannel channel = channels.get(channelName);
                JSONObject channelJson = channel.getData();

                if (channelJson != null) {
                    bw.append(channelJson.toString());

                    if (++i < channels.size())
                        bw.newLine();
                }
            }

            bw.flush();
            bw.close();
        } catch (IOException e) {
            CCLogger.error(TAG, "writeChannels", "Unable to write channels.", e);
        }
    }

    /**
     * Replaces the map's contents with the channels saved by writeChannels and returns the same
     * map instance that getChannels returns. A missing file leaves it empty, and a malformed line
     * ends reading, keeping the channels read before it.
     */
    public Map<String, MessagingChannel> readChannels() {
        // Clear out our current channels
        channels.clear();

        File channelFile = new File(getPath());

        if (channelFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(channelFile));
                String readChannel;

                while ((readChannel = br.readLine()) != null) {
                    MessagingChannel channel = new MessagingChannel(
                            new JSONObject(readChannel));
                    channels.put(channel.getName(), channel);
                }

                br.close();
            } catch (IOException e) {
                CCLogger.error(TAG, "readChannels",
                        "Unable to read channels from file at path = " + getPath(), e);
            } catch (JSONException e) {
                CCLogger.error(TAG, "readChannels",
                        "Unable to read channels - improperly formatted file at path = " + getPath(),
                        e);
            }
        } else {
            CCLogger.error(TAG, "readChannels",
                    "Unable to read channels, file at path = " + getPath() + " does not exist.");
        }

        return channels;
    }

    public Map<String, MessagingChannel> getChannels() {
        return channels;
    }

    public void addChannel(String channelName, MessagingChannel channel) {
        channels.put(channelName, channel);
    }

    public String getTargetedChannel() {
        return targetedChannel;
    }

}
