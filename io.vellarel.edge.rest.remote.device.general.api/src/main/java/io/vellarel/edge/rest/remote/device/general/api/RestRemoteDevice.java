package io.vellarel.edge.rest.remote.device.general.api;

/**
 * One unit on a remote device reached over REST, known locally by getId and remotely by the URL
 * path from getRemoteUnit. setValue and setAllowRequest report success through their boolean
 * result.
 */
public interface RestRemoteDevice {
	
	/**
	 * update the remote value with new string value
	 * @param entry string value of new entry
	 * @return if true, operation succeded, if false, failed
	 */
	public boolean setValue(String entry);
	/**
	 * gets the value of last update
	 * @return value of last update or empty string
	 */
	public String getValue();
	/**
	 * defines the Thing ID that this device to which this devices belongs
	 * @return Thing ID
	 */
	public String getType();
	/**
	 * do not request remote values if false
	 * @param allow enable update request through the network
	 * @return success state
	 */
	public boolean setAllowRequest(boolean allow);
	/**
	 * returns the name/path of the remote unit
	 * @return unit name / URL path
	 */
	public String getRemoteUnit();
	/**
	 * get unique id of unit in component
	 * @return unique id in local Thing
	 */
	public String getId();
	/**
	 * this unit can write to a remote device
	 * @return true = device can write
	 */
	public boolean isWrite();
	/**
	 * this unit can read a remote value
	 * @return true = device can read
	 */
	public boolean isRead();
	/**
	 * returns the state of connection with the remote device
	 * @return boolean state
	 */
	public boolean connectionOk();

}
