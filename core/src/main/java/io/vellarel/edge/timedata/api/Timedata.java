package io.vellarel.edge.timedata.api;

/**
 * A store of channel values over time, offered as a service.
 */
public interface Timedata {

}
