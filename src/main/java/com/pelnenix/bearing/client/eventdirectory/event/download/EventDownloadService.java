package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Event downloading service
 * <p/>
 * Receives download requests from bound clients and forwards download progress, completion and failure to them.
 */
public class EventDownloadService extends Service implements EventDownloadCallback {
    private static final String TAG = EventDownloadService.class.getSimpleName();

    Looper serviceLooper;

    ArrayList<Messenger> clients = new ArrayList<Messenger>();

    Messenger serviceMessenger = null;
    Messenger responseMessenger = null;

    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        serviceLooper = thread.getLooper();

        // register messengers
        serviceMessenger = new Messenger(new ServiceHandler(serviceLooper));
        responseMessenger = new Messenger(new ResponseHandler(serviceLooper));

        // register listener so the service can handle download progress, completion, and failure
        EventDownloadManager.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        // quit the handler thread's looper
        serviceLooper.quit();

        EventDownloadManager.getInstance().removeCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    /**
     * Notify all registered listeners of the download progress
     *
     * @param messageType message type
     * @param messageWhat message what property
     * @param eventOid event oid
     */
    @Override
    public void onDownloadProgressUpdate(final int messageType, final int messageWhat, final String eventOid) {
        if (responseMessenger != null) {
            Message message = Message.obtain(null, messageWhat);
            EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
            builder.eventOid(eventOid).message(message);

            try {
                Message response = Message.obtain(null, messageType, builder.build());

                responseMessenger.send(response);
            } catch (final RemoteException e) {
                // in case, there is no listener, no event to send it to
            }
        }
    }

    /**
     * Notify all registered listeners of the completion of the download
     *
     * @param messageType message type
     * @param messageWhat message what property
     * @param eventOid event oid
     * @param incdludesEvent list passed as the message object
     * @param isUserInitiated boolean indicating whether the download was user initiated or not
     */
    @Override
    public void onDownloadCompleted(final int messageType, final int messageWhat, final String eventOid, final ArrayList<String> incdludesEvent, final boolean isUserInitiated) {
        if (responseMessenger != null) {
            try {
                EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
                builder.eventOid(eventOid).isUserInitiated(isUserInitiated).message(Message.obtain(null, messageWhat, incdludesEvent));

                Message response = Message.obtain(null, messageType, builder.build());

                responseMessenger.send(response);
            } catch (final RemoteException e) {
                // in case, there is no listener, no event to send it to
            }
        }
    }

    /**
     * Notify all registered listeners of the failure of the download
     *
     * @param messageType message type
     * @param messageWhat message what property
     * @param eventOid event oid
     * @param exception exception object containing information about the failure
     * @param isUserInitiated boolean indicating whether the download was user initiated or not
     */
    @Override
    public void onDownloadFailed(final int messageType, final int messageWhat, final String eventOid, final Exception exception, final boolean isUserInitiated) {
        if (responseMessenger != null) {
            try {
                EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
                builder.eventOid(eventOid).isUserInitiated(isUserInitiated).message(Message.obtain(null, messageWhat));

                Message response = Message.obtain(null, messageType, builder.build());

                responseMessenger.send(response);
            } catch (final RemoteException e) {
                // in case, there is no listener, no event to send it to
            }
        }
    }

    // message handler for internal, off main-thread messages
    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clients.add(msg.replyTo);
                    break;
                case 2:
                    clients.remove(msg.replyTo);
                    break;
                case 3:
                case 4:
                    // execute download task from here if needed
                    EventDownloadManager.getInstance().executeTask((EventDownloadRequest) msg.obj);
                    break;
                case 7:
                    // cancelling downloads requires oid as obj
                    EventDownloadManager.getInstance().cancelDownload((String) msg.obj);
                    break;
                case 6:
                    EventDownloadManager.getInstance().pauseAllDownloads();
                    break;
                case 5:
                    EventDownloadManager.getInstance().pauseDownload((String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // forwards internal messages to all registered clients
    class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    clients.get(i).send(Message.obtain(null, msg.what, msg.obj));
                } catch (final RemoteException e) {
                    // the client is dead.  remove from the list
                    clients.remove(i);
                }
            }
        }
    }
}
