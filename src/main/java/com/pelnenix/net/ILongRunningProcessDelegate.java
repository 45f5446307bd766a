package com.pelnenix.net;

/**
 * Is told about the progress of a long running process (download, unpacking, migration ...).
 */
public interface ILongRunningProcessDelegate {

    void processDidUpdateToPercentComplete(int percentComplete);

    void processDidError(String errorMessage, Exception error);

    void processDidComplete(Object results);
}
