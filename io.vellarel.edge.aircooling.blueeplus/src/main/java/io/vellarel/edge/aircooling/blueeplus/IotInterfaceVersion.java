package io.vellarel.edge.aircooling.blueeplus;

/**
 * Defines the different versions of the IOT Modbus interface.
 */
public enum IotInterfaceVersion {
    /**
     * Only these two interface versions exist as constants.
     */
    KERNEL_4_19, KERNEL_6_6
}
