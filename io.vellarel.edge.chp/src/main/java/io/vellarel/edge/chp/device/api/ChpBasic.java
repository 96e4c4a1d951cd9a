package io.vellarel.edge.chp.device.api;

import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Nature of a combined heat and power unit: a component whose channels the device-specific
 * natures read through {@code channel(...)}.
 */
public interface ChpBasic extends VellarelComponent {

}
