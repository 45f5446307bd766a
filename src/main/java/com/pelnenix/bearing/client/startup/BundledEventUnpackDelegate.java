/*
 * Turns percentage updates from a long-running unpack into overall startup progress, reported
 * through a StartupService callback. The caller marks which pass is running with setUsingAssets,
 * and the two passes' halves are summed and scaled into a slice of _totalIncrement points placed
 * after _totalProgress.
 */
package com.pelnenix.bearing.client.startup;

import com.pelnenix.net.ILongRunningProcessDelegate;

public class BundledEventUnpackDelegate
        implements ILongRunningProcessDelegate {
    private static final String TAG = BundledEventUnpackDelegate.class.getSimpleName();

    /**
     * Selects which half each update fills: true for the asset pass, false for the database pass.
     */
    boolean _usingAssets;
    final int _totalIncrement;
    /**
     * Progress already reached before unpacking; added to every published value.
     */
    int _totalProgress;
    int _dbCompletion = 0;
    int _assetCompletion = 0;
    private final StartupService.PublishUnpackedProgressDelegate unpackProgressDelegate;

    public BundledEventUnpackDelegate(StartupService.PublishUnpackedProgressDelegate unpackProgressDelegate,
                                      int totalIncrement,
                                      int totalProgress) {
        this.unpackProgressDelegate = unpackProgressDelegate;
        _totalIncrement = totalIncrement;
        _totalProgress = totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        _totalProgress = totalProgress;
    }

    public void setUsingAssets(boolean usingAssets) {
        _usingAssets = usingAssets;
    }

    /**
     * Example: base 40, increment 20, asset 50 and db 30 give 40 + ceil(0.8 × 20) = 56.
     */
    protected void publishProgress(int assetCompletion, int dbCompletion) {
        unpackProgressDelegate.publishUnpackProgress(_totalProgress + (int)Math.ceil(((assetCompletion +
                dbCompletion) / 100f) * _totalIncrement));
    }

    @Override
    public void processDidUpdateToPercentComplete(int percentComplete) {
        // the asset and database passes each count for half of the progress
        if (_usingAssets) {
            // A 100% asset pass stores 50, which is half of the combined 0–100 scale.
            _assetCompletion = (int) Math.ceil(percentComplete / 2f);
        } else {
            _dbCompletion = (int) Math.ceil(percentComplete / 2f);
        }
        publishProgress(_assetCompletion, _dbCompletion);
    }

    @Override
    public void processDidError(String errorMessage, Exception error) {

    }

    @Override
    public void processDidComplete(Object results) {

    }
}
