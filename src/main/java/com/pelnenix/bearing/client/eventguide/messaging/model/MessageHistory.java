package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.SecureKey;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.util.CCLogger;
import com.google.common.io.CharStreams;
import com.google.gson.JsonElement;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent model of {@link Message} history. Allows secure reading/writing to files on the device.
 * Parses the start and end time tokens from the history.
 */

public class MessageHistory extends SecureKey {

    private static final String TAG = MessageHistory.class.getSimpleName();

    public static DelayedMessages delayedMessages = new DelayedMessages();

    /**
     * The history as a JSON array string:
     * [[Message 1, Message 2, Message 3],12345,56789]. The first element is an array of the
     * messages in the given sequence. The second and third elements are start and end time tokens.
     */
    private String history;

    private String channel;

    private int receivedMessagesCount;

    private TimeToken startToken;
    private TimeToken endToken;

    public static class TimeToken {
        private long value;

        public TimeToken(long value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Long.toString(value);
        }

        /**
         * Converts a millisecond time value into a time token in units of 10^-7 seconds.
         */
        public long convertFromSystemTime() {
            return value * 10000;
        }

        public long getValue() {
            return value;
        }
    }

    public MessageHistory(String channel) {
        setChannel(channel);
    }

    /**
     * The historical messages for the given channel.
     * @param channel a channel which these historical messages pertain to - maintained when replayed.
     * @param history the history string
     */
    public MessageHistory(String channel, String history) {
        setChannel(channel);
        setHistory(history);
    }

    public MessageHistory(String channel, PNHistoryResult pnHistoryResult) {
        List<PNHistoryItemResult> messages = pnHistoryResult.getMessages();
        Long startToken = pnHistoryResult.getStartTimetoken();
        Long endToken = pnHistoryResult.getEndTimetoken();

        JSONArray resultArray = new JSONArray();
        JSONArray messagesArray = new JSONArray();

        for(int i=0; i<messages.size(); i++) {
            JsonElement messageElement = messages.get(i).getEntry();
            if (messageElement.isJsonObject()) {
                JSONObject message = null;
                try {
                    message = new JSONObject(messageElement.toString());
                } catch (JSONException e) {
                    CCLogger.warn(TAG, "MessageHistory", "Unable to parse entry - " + resultArray  + " - " + e.getMessage());
                }
                messagesArray.put(message);
            }
        }

        resultArray.put(messagesArray);
        resultArray.put(startToken);
        resultArray.put(endToken);

        setChannel(channel);
        setHistory(resultArray.toString());
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setHistory(String history) {
        this.history = history;
        parseTimeTokens();
    }

    public String getHistory() {
        return history;
    }

    public boolean isValid() {
        return history != null && history.matches("\\[\\[.*\\],(\\d)+,(\\d)+\\]");
    }

    private void parseTimeTokens() {
        if(!isValid()) {
            CCLogger.warn(TAG, "parseTimeTokens", "Unable to parse time tokens - history is not properly formatted - " + history);
            return;
        }

        try {
            JSONArray historyArray = new JSONArray(history);
            startToken = new TimeToken(historyArray.getLong(1));
            endToken = new TimeToken(historyArray.getLong(2));
        } catch (JSONException e) {
            CCLogger.warn(TAG, "parseTimeTokens", "Unable to parse time tokens from history - " + history + " - " + e.getMessage());
        }
    }

    public List<com.pelnenix.bearing.client.eventguide.messaging.model.Message> getMessages() {
        receivedMessagesCount = 0;
        List<com.pelnenix.bearing.client.eventguide.messaging.model.Message> messages = new ArrayList<>();
        if(!isValid()) {
            CCLogger.warn(TAG, "getMessages", "Unable to get messages for channel - history is not properly formatted - " + history);
            return messages;
        }

        try {
            JSONArray historyArray = new JSONArray(history);
            JSONArray messagesArray = historyArray.getJSONArray(0);
            for(int i = 0; i < messagesArray.length(); i++) {
                Object messageObj = messagesArray.get(i);
                if(messageObj instanceof JSONObject) {
                    JSONObject messageJson = (JSONObject) messageObj;
                    if(messageJson.has("nameValuePairs")) {
                        messageJson = messageJson.getJSONObject("nameValuePairs");
                    }
                    Message message = new Message(channel, messageJson);
                    // delayedMessages is a shared static instance
                    synchronized(delayedMessages) {
                        if(!delayedMessages.delay(message)){
                            // Count the messages addressed to the current user
                            if (message.getReceiverOids() != null && message.getReceiverOids().contains(User.getInstance().getOid())) {
                                receivedMessagesCount++;
                            }
                            messages.add(message);
                        }
                    }
                } else {
                    CCLogger.warn(TAG, "getMessages", "Unable to process message = " + messageObj);
                }
            }
        } catch(JSONException e) {
            CCLogger.error(TAG, "getMessages", "Unable to get messages from history - " + history + " - could not parse json", e);
        }

        return messages;
    }

    /**
     * Deletes the secure key from the database
     * @param keyName
     */
    private void deleteKey(String keyName) {
        if(storageManager == null) {
            storageManager = StorageManager.getInstance();
        }

        DatabaseQueryHelper qh = storageManager.getDatabaseQueryHelper();

        String query = "DELETE FROM message_history" +
                " WHERE key_name = '" + keyName.replace("'", "''") + "'";

        qh.execSQL(query);
    }

    /**
     * All history files are persisted to the application's private files directory, named after
     * the channel. {@link #getFilePath()} provides the path of this file.
     * @see Context#getFilesDir()
     * @return the file path of the history file
     */
    private String getFilePath() {
        return ApplicationDelegate.getContext().getFilesDir() + File.separator + channel;
    }

    /**
     * Writes the message history to the device securely.
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public void write() throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, getKeyName(channel));
        if(cipher == null) {
            CCLogger.warn(TAG, "write", "Unable to write history due to invalid cipher.");
            return;
        }

        String filePath = getFilePath();
        File file = new File(filePath);
        if(file.exists()) {
            file.delete();
        }

        CipherOutputStream outputStream = new CipherOutputStream(new FileOutputStream(filePath), cipher);
        outputStream.write(getHistory().getBytes("UTF-8"));

        outputStream.flush();
        outputStream.close();
    }

    /**
     * The name of the encryption key for this channel, user and event.
     */
    private String getKeyName(String channel) {
        return channel + User.getInstance().getOid() + Event.getSelectedEventOid();
    }

    /**
     * Reads the history file for this instance of {@link MessageHistory} associated with the
     * unique, generated key secured on device.
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public boolean read() throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        String keyName = getKeyName(channel);
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, getKeyName(channel));
        if(cipher == null) {
            CCLogger.warn(TAG, "read", "Unable to read history due to invalid cipher.");
            return false;
        }

        String filePath = getFilePath();

        CipherInputStream inputStream = null;
        try {
            inputStream = new CipherInputStream(new FileInputStream(filePath), cipher);
            setHistory(CharStreams.toString(new InputStreamReader(inputStream, "UTF-8")));
            return true;
        } catch(FileNotFoundException fe) {
            // No history file for this channel
            return false;
        } catch (IOException e) {
            // The history cannot be read; remove the file and its key
            CCLogger.warn(TAG, "read", "Unable to read history for " + keyName + ", cleaning up history file and db - " + e.getMessage());
            cleanUp(filePath, keyName);
        } finally {
            if(inputStream != null) {
                inputStream.close();
            }
        }
        return false;
    }

    /**
     * Cleans up the file (deletes the corresponding history file for the history of the current
     * channel) and the key associated with this instance to be read (deleting it from the database)
     * @param filePath
     * @param keyName
     */
    private void cleanUp(String filePath, String keyName) {
        File file = new File(filePath);
        if(file.exists()) {
            file.delete();
        }

        deleteKey(keyName);
    }

    public TimeToken getStartToken() {
        return startToken;
    }

    public TimeToken getEndToken() {
        return endToken;
    }

    public boolean contains(Message message) {
        return getMessages().contains(message);
    }

    /**
     * Adds a message to the underlying history by providing the JSON representation of the message
     * and replacing the end token with the converted send date of the message.
     * @param message a message to add to the history
     */
    public void add(Message message) {
        if(!isValid()) {
            return;
        }

        try {
            JSONArray historyArray = new JSONArray(history);
            JSONArray newHistoryArray = new JSONArray();
            JSONArray messagesArray = historyArray.getJSONArray(0);
            messagesArray.put(message);
            newHistoryArray.put(messagesArray);
            newHistoryArray.put(historyArray.getLong(1));
            TimeToken newEndToken = new TimeToken(message.getSendDate());
            newHistoryArray.put(newEndToken.convertFromSystemTime());
            setHistory(newHistoryArray.toString());
        } catch(JSONException e) {
            CCLogger.error(TAG, "add", "Unable to add message = " + message + " to history = " + history, e);
        }
    }

    /**
     * Retrieves the number of received messages when calling get messages thus syncing the cached
     * count with the messages.
     * @return
     */
    public Integer getReceivedMessagesCount() {
        getMessages();
        return receivedMessagesCount;
    }

    /**
     * Create a blank history with a blank message list and start and end tokens both set to the
     * current time
     * @param channel
     * @return
     */
    public static MessageHistory emptyHistory(String channel) {
        MessageHistory messageHistory = new MessageHistory(channel);
        long curTime = new TimeToken(System.currentTimeMillis()).convertFromSystemTime();
        messageHistory.setHistory("[[]," + curTime + "," + curTime + "]");
        return messageHistory;
    }

    @Override
    protected String getTableName() {
        return "message_history";
    }
}
