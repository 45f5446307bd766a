package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.CCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class representing a Message
 */

public class Message extends JSONObject {

    private final static String TAG = Message.class.getSimpleName();

    private String channel;
    private boolean read;

    public enum Type {
        SENT(0),
        RECEIVED(1);

        private int val;

        Type(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public Message(String channelName, JSONObject jsonObject) throws JSONException {
        super(jsonObject instanceof JSONObject ? jsonObject.toString() : jsonObject.toString());
        setChannel(channelName);
    }

    public Message(String channelName, String text, String senderOid, List<String> receiverOids, long send_date,
                   String eventOid) throws JSONException {
        setChannel(channelName);
        setText(text);
        setSenderOid(senderOid);
        setReceiverOids(receiverOids);
        setSendDate(send_date);
        setEventOid(eventOid);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getText() throws JSONException {
        return getString("text");
    }

    public void setText(String text) throws JSONException {
        if(text != null) {
            put("text", text);
        }
    }

    public String getSenderOid() throws JSONException {
        String senderOid = getString("sender_oid");

        // Oids can either be the attendee oid or the message id, we will try to find the attendee
        // and return the message id (messaging api uses message id in the individual ids)
        if (senderOid.contains("-")) {
            Attendee attendee = Attendee.findFirstByOid(Attendee.class, senderOid);
            if (attendee != null) {
                senderOid = attendee.getMessagingId();
            }
            else {
                CCLogger.error(TAG, "getSenderOid", "Unable to retrieve sender oid/message_id");
                senderOid = "";
            }
        }

        return senderOid;
    }

    public void setSenderOid(String senderOid) throws JSONException {
        if(senderOid != null) {
            put("sender_oid", senderOid);
        }
    }

    public List<String> getReceiverOids() throws JSONException {
        List<String> receiverIds = new ArrayList<>();
        JSONArray receiverOids = optJSONArray("receiver_oid");
        if(receiverOids == null) {
            receiverOids = new JSONArray();
            receiverOids.put(getString("receiver_oid"));
        }

        for(int i = 0; i < receiverOids.length(); i++) {
            String receiverOid = receiverOids.getString(i);
            // Oids can either be the attendee oid or the message id, we will try to find the attendee
            // and return the message id (messaging api uses message id in the individual ids)
            if (receiverOid.contains("-")) {
                Attendee attendee = Attendee.findFirstByOid(Attendee.class, receiverOid);
                if (attendee != null) {
                    receiverIds.add(attendee.getMessagingId());
                } else {
                    CCLogger.error(TAG, "getReceiverOid", "Unable to retrieve receiver oid/message_id");
                }
            }
            else {
                receiverIds.add(receiverOid);
            }
        }
        return receiverIds;
    }

    public void setReceiverOids(List<String> receiverOids) throws JSONException {
        if(receiverOids != null) {
            if(receiverOids.size() == 1) {
                put("receiver_oid", receiverOids.get(0));
            } else {
                JSONArray receiverOidArray = new JSONArray();
                receiverOids.forEach(receiverOid -> receiverOidArray.put(receiverOid));
                put("receiver_oid", receiverOidArray);
            }
        }
    }

    public long getSendDate() throws JSONException {
        return getLong("send_date");
    }

    public void setSendDate(long sendDate) throws JSONException {
        put("send_date", sendDate);
    }

    /**
     * What {@link Type} the message is, either it was sent by the current user or received
     * @return the message type
     */
    public Type getType() {
        try {
            String senderOid = getSenderOid();
            if(senderOid != null && senderOid.equals(User.getInstance().getOid())) {
                return Type.SENT;
            }
        } catch (JSONException jsonException) {
            CCLogger.warn(TAG, "getType", "Unable to get type for unknown sender oid.");
        }

        return Type.RECEIVED;
    }

    public void setEventOid(String eventOid) throws JSONException {
        if(eventOid != null) {
            put("event_oid", eventOid);
        }
    }

    public String getEventOid() throws JSONException {
        return getString("event_oid");
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public List<String> getOtherOids(String ownOid) {
        List<String> possibleOids = null;
        try {
            possibleOids = getReceiverOids();
            possibleOids.add(getSenderOid());

            if (!possibleOids.contains(ownOid)) {
                possibleOids.clear();
            }
            else {
                //Remove all instances of own attendee oid
                while (possibleOids.contains(ownOid)) {
                    possibleOids.remove(ownOid);
                }
            }
        } catch (JSONException exception) {
            CCLogger.error(TAG, "getOtherOid", "Unable to determine other oid.", exception);
        }

        return possibleOids;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        result = prime * result + ((channel == null) ? 0 : channel.hashCode());

        try {

            result = prime * result + ((getEventOid() == null) ? 0 : getEventOid().hashCode());

        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
        }

        try {

            String senderOid = getSenderOid();
            result = prime * result + ((senderOid == null) ? 0 : senderOid.hashCode());

        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
        }

        try {

            List<String> receiverOids = getReceiverOids();

            Collections.sort(receiverOids);

            for (String currentReceiverOid : receiverOids) {

                result = prime * result + ((currentReceiverOid == null) ? 0 : currentReceiverOid.hashCode());
            }
        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
        }

        try {

            result = prime * result + ((getText() == null) ? 0 : getText().hashCode());

        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
        }

        try {

            result = prime * result + ((int) getSendDate());

        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
        }

        result = prime * result + getType().getVal();

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }

        if (obj == null) {

            return false;
        }

        if (getClass() != obj.getClass()) {

            return false;
        }

        Message other = (Message) obj;

        // CHECK THE CHANNEL STRING
        if (channel == null) {

            if (other.channel != null) {

                return false;
            }
        }
        else if (!channel.equals(other.channel)) {

            return false;
        }

        try {

            // CHECK THE EVENT OID
            if (getEventOid() == null) {

                if (other.getEventOid() != null) {

                    return false;
                }
            }
            else if (!getEventOid().equals(other.getEventOid())) {

                return false;
            }

            // CHECK THE SENDER OID
            if (getSenderOid() == null) {

                if (other.getSenderOid() != null) {

                    return false;
                }
            }
            else if (!getSenderOid().equals(other.getSenderOid())) {

                return false;
            }

            // CHECK THE RECEIVER OIDS
            HashSet<String> ourReceiverOids = new HashSet<String>(getReceiverOids());

            HashSet<String> otherReceiverOids = new HashSet<String>(other.getReceiverOids());

            if (!ourReceiverOids.equals(otherReceiverOids)) {

                return false;
            }

            // CHECK THE TEXT OF THE MESSAGE
            if (getText() == null) {

                if (other.getText() != null) {

                    return false;
                }
            }
            else if (!getText().equals(other.getText())) {

                return false;
            }

            // CHECK THE SEND/RECEIVE DATE
            if (getSendDate() != other.getSendDate()) {

                return false;
            }

            // CHECK THE TYPE
            if (getType().getVal() != other.getType().getVal()) {

                return false;
            }
        }
        catch (JSONException exception) {

            // Either ignore or log if desired - for now we'll ignore
            return false;
        }

        // The objects are the same!
        return true;
    }
}
