/*
 * Contract for a bridge that holds a path and a voltage string per module uid, and registers or
 * removes tasks by id.
 */
package io.vellarel.edge.bridge.lucidcontrol.api;

import io.vellarel.edge.bridge.lucidcontrol.task.LucidControlBridgeTask;

public interface LucidControlBridge {
  void addPath(String uid, String path);

  void addVoltage(String uid, String voltage);

  void removeModule(String uid);

  void removeTask(String id);

  void addLucidControlTask(String id, LucidControlBridgeTask task);

  String getPath(String uid);

  String getVoltage(String uid);
}
