/*
 * Lists the units a channel value can have; each constant holds the fixed symbol that getSymbol
 * returns for showing after the value.
 */
package io.vellarel.common.channel;

/**
 * Unit of a channel's value, with the symbol shown after it.
 */
public enum Unit {
	NONE(""), //
	PERCENT("%"), //
	WATT("W"), //
	KILOWATT("kW"), //
	WATT_HOURS("Wh"), //
	/**
	 * Shares the symbol Wh with WATT_HOURS, so the symbol alone does not tell these two units
	 * apart.
	 */
	CUMULATED_WATT_HOURS("Wh"), //
	KILOWATT_HOURS("kWh"), //
	VOLT_AMPERE("VA"), //
	VOLT_AMPERE_REACTIVE("var"), //
	VOLT("V"), //
	MILLIVOLT("mV"), //
	MILLIAMPERE("mA"), //
	AMPERE("A"), //
	AMPERE_HOURS("Ah"), //
	HERTZ("Hz"), //
	MILLIHERTZ("mHz"), //
	KILOOHM("kOhm"), //
	DEGREE_CELSIUS("C"), //
	DEZIDEGREE_CELSIUS("dC"), //
	HOUR("h"), //
	SECONDS("sec"), //
	MILLISECONDS("ms"), //
	ROTATION_PER_MINUTE("rpm"), //
	MILLIBAR("mbar"), //
	GRAMS_PER_CUBIC_METER("g/m3"), //
	KILOJOULES_PER_KILOGRAM("kJ/kg"), //
	PARTS_PER_MILLION("ppm");

	private final String symbol;

	private Unit(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return this.symbol;
	}
}
