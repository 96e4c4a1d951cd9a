/*
 * Holds the Modbus addresses used by WvvProcessImage: four holding registers between 10400 and
 * 10405, and twelve consecutive input registers from 10900 to 10911.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

final class WvvRegisters {

	static final int HOLD_10400_UNKNOWN = 10400;
	static final int HOLD_10401_P_LIMIT_PERC = 10401;
	/**
	 * Each LOW and HIGH pair sits on adjacent addresses with the LOW half at the lower address;
	 * joining the halves is left to the code that uses them.
	 */
	static final int HOLD_10404_WATCHDOG_LOW = 10404;
	static final int HOLD_10405_WATCHDOG_HIGH = 10405;

	static final int IN_10900_UNKNOWN = 10900;
	static final int IN_10901_GRID_OPERATOR_LIMIT_PERC = 10901;
	static final int IN_10902_ACTIVE_LIMIT_PERC_LOW = 10902;
	static final int IN_10903_ACTIVE_LIMIT_PERC_HIGH = 10903;
	static final int IN_10904_PRODUCTION_ACTIVE_POWER_LOW = 10904;
	static final int IN_10905_PRODUCTION_ACTIVE_POWER_HIGH = 10905;
	static final int IN_10906_INSTALLED_PEAK_POWER_LOW = 10906;
	static final int IN_10907_INSTALLED_PEAK_POWER_HIGH = 10907;
	static final int IN_10908_RESERVED = 10908;
	static final int IN_10909_RESERVED = 10909;
	static final int IN_10910_GRID_ACTIVE_POWER_LOW = 10910;
	static final int IN_10911_GRID_ACTIVE_POWER_HIGH = 10911;

	/**
	 * The class has constants only, so it never has instances.
	 */
	private WvvRegisters() {
	}
}
