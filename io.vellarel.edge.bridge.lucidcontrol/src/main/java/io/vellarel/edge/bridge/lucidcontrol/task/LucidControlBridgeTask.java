/*
 * Contract for a bridge task, which names its device, module and path, marks read or write, and
 * accepts a numeric response.
 */
package io.vellarel.edge.bridge.lucidcontrol.task;

public interface LucidControlBridgeTask {
  // setter
  void setResponse(double value);

  // getter
  String getDeviceId();

  public String getModuleId();

  public String getPath();

  public boolean writeTaskDefined();

  public String getRequest();

  public boolean isRead();
}
