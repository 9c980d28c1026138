package com.daltetia.logan.custom1;

/**
 * Told by RequestManager, on the main thread, that the camera accepted a level setting (IR light,
 * colour mode, brightness or contrast) with Status 0.
 */
public interface IrSetListener {
    /**
     * Carries no value, so the caller must remember which setting it sent.
     */
    void setSuccess();
}
