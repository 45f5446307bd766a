package com.pelnenix.bearing.client.util.photouploading;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

/**
 * Receives the outcome of each stage of a photo upload done by {@link PhotoSharingHandler}.
 */
public interface PhotoSharingCallback
{
    enum PhotoSharingStage
    {
        RESERVE_SPOT,
        UPLOAD_TO_S3,
        FINALIZE_PHOTO_UPLOAD
    }

    void didFinishRequest( int requestId, HttpHeaders headers, Object results, PhotoSharingStage stage );

    void didFinishWithError( HubError error, PhotoSharingStage stage );
}
