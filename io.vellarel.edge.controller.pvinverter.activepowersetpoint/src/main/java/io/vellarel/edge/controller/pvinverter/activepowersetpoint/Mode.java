/*
 * Chooses whether the controller regulates the PV limit or releases it.
 */
package io.vellarel.edge.controller.pvinverter.activepowersetpoint;

public enum Mode {
	MANUAL_ON, //
	MANUAL_OFF;
}
