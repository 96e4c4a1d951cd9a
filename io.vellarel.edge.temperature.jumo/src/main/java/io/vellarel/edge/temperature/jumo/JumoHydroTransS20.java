/*
 * Declares the channel set of a humidity, temperature and CO2 transmitter: two writable unit
 * selectors, measured and derived values with their units, and fault-level status flags. The
 * Modbus implementation maps these ids to registers, and the dummy registers the same ids. The
 * default getters resolve the temperature and humidity channels through channel(), so every
 * implementing component gets them without code of its own.
 */
package io.vellarel.edge.temperature.jumo;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Level;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.value.Value;
import io.vellarel.edge.common.component.VellarelComponent;

public interface JumoHydroTransS20 extends VellarelComponent, ModbusComponent {

    public enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
        /**
         * Read-write unit selectors whose allowed options are the unit enum values; the
         * implementation writes them to holding registers 1001 and 1002 to configure the device.
         */
        TEMPERATURE_UNIT(Doc.of(TemperatureUnit.values()).accessMode(AccessMode.READ_WRITE)), //
        HUMIDITY_UNIT(Doc.of(HumidityUnit.values()).accessMode(AccessMode.READ_WRITE)), //
        TEMPERATURE(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.DEGREE_CELSIUS)), //
        RELATIVE_HUMIDITY(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.PERCENT)), //
        CARBON_DIOXIDE(Doc.of(VellarelType.FLOAT) //
                .unit(Unit.PARTS_PER_MILLION)), //
        /**
         * Fault channels, each with a display text; GENERAL_ERROR through CO2_SENSOR_FAULTY are
         * filled from status registers 6400 to 6405 in the implementation.
         */
        GENERAL_ERROR(Doc.of(Level.FAULT) //
                .text("General error ")), //
        CONFIGURATION_FAULT(Doc.of(Level.FAULT)
                .text("Configuration faulty, The checksum of the configuration data is faulty (CRC).")), //
        CALIBRATION_FAULT(Doc.of(Level.FAULT)
                .text("Calibration faulty, The checksum of the calibration data is faulty (CRC).")), //
        DEVICE_NOT_CALIBRATED(Doc.of(Level.FAULT)
                .text("Either, The calibration flag has not been set or there is no calibration data.")), //
        HUMIDITY_SENSOR_FAULTY(Doc.of(Level.FAULT)
                .text("Either, The humidity and temperature sensor is faulty" + //
                        " or the communication to the sensor is impaired.")), //
        CO2_SENSOR_FAULTY(Doc.of(Level.FAULT)
                .text("CO2 sensor faulty or the communication to the sensor is impaired.")), //
        DEVICE_RESTART_REQUIRED(Doc.of(Level.FAULT) //
                .text("Device restart required")), //
        /**
         * Derived quantities, each read by the implementation from its own two-register float.
         */
        DEW_POINT(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.DEGREE_CELSIUS)), //
        MIXING_RATION(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.NONE)), //
        ABSOLUTE_HUMIDITY(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.GRAMS_PER_CUBIC_METER)), //
        SPECIFIC_ENTHALPY(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.KILOJOULES_PER_KILOGRAM)), //
        WET_BULB_TEMPERATURE(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.DEGREE_CELSIUS)), //
        FROST_POINT(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.DEGREE_CELSIUS)), //
        PARTIAL_WATER_VAPOR_PRESSURE(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.MILLIBAR)), //
        ;

        /**
         * Metadata returned by doc(): type, unit, access mode or fault level and text.
         */
        private final Doc doc;

        private ChannelId(Doc doc) {
            this.doc = doc;
        }

        @Override
        public Doc doc() {
            return this.doc;
        }

    }

    /**
     * Looks the channel up by id on the implementing component; this works because TEMPERATURE is
     * in the channel sets that every shown implementation passes to its base constructor.
     */
    public default Channel<Integer> getTemperatureChannel() {
        return this.channel(ChannelId.TEMPERATURE);
    }

    /**
     * Returns the current process-image value, so a value set with setNextValue shows up here only
     * after nextProcessImage.
     */
    public default Value<Integer> getTemperature() {
        return this.getTemperatureChannel().value();
    }

    public default Channel<Integer> getRelativeHumidityChannel() {
        return this.channel(ChannelId.RELATIVE_HUMIDITY);
    }

    public default Value<Integer> getRelativeHumidity() {
        return this.getRelativeHumidityChannel().value();
    }

}
