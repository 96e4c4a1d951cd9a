/*
 * Reads a humidity, temperature and CO2 transmitter over Modbus and sets its measurement units
 * once at activation. OSGi creates one instance per factory configuration, binds the enabled
 * Modbus bridge whose id equals config.modbus_id, then calls activate. Activate hands id, alias,
 * enabled flag and Modbus unit id to the base class before setUnits runs. The protocol from
 * defineModbusProtocol holds one write task for the two unit registers and two low-priority read
 * tasks, one for measured float values and one for status flags.
 */
package io.vellarel.edge.temperature.jumo;

import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.referencetarget.GenerateTargetsFromReferences;
import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.BridgeModbus;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.ModbusUtils;
import io.vellarel.edge.bridge.modbus.api.element.FloatDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedWordElement;
import io.vellarel.edge.bridge.modbus.api.task.FC16WriteRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.common.channel.ChannelUtils;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.taskmanager.Priority;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = Config.class, factory = true)
@Component(//
        name = "Jumo.Hydro.Trans.S20", //
        immediate = true, //
        configurationPolicy = ConfigurationPolicy.REQUIRE //
)
@GenerateTargetsFromReferences("Modbus")
public class JumoHydroTransS20Impl extends AbstractVellarelModbusComponent
        implements JumoHydroTransS20, VellarelComponent, ModbusComponent {

    private final Logger log = LoggerFactory.getLogger(JumoHydroTransS20Impl.class);

    /**
     * A static, greedy, mandatory reference means the component is not activated without a
     * matching enabled bridge. If a better matching bridge appears, OSGi reactivates the component
     * to rebind it.
     */
    @Reference(policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.MANDATORY, target = "(&(id=${config.modbus_id})(enabled=true))")
    @Override
    protected void setModbus(BridgeModbus modbus) {
        super.setModbus(modbus);
    }

    /**
     * Registers the framework, Modbus and device channel sets in the same order as the dummy, so
     * both expose the same channels.
     */
    public JumoHydroTransS20Impl() {
        super(//
                VellarelComponent.ChannelId.values(), //
                ModbusComponent.ChannelId.values(), //
                JumoHydroTransS20.ChannelId.values());
    }

    @Activate
    private void activate(ComponentContext context, Config config) {
        // The base class receives the configured Modbus unit id that addresses the device;
        // setUnits follows so its read goes through the activated component's protocol.
        super.activate(context, config.id(), config.alias(), config.enabled(), config.modbusUnitId());
        this.setUnits();
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Each float value spans two 16-bit registers, so addresses step by two from 6000 to 6018, for
     * example temperature at 6002-6003. The unit and status fields are single words. The FC16 task
     * starting at 1001 writes the consecutive unit registers 1001 and 1002.
     */
    @Override
    protected ModbusProtocol defineModbusProtocol() {
        return new ModbusProtocol(this, //
                /*
                 * Write: Configure Units
                 */
                new FC16WriteRegistersTask(1001, //
                        m(JumoHydroTransS20.ChannelId.TEMPERATURE_UNIT, new UnsignedWordElement(1001)), //
                        m(JumoHydroTransS20.ChannelId.HUMIDITY_UNIT, new UnsignedWordElement(1002))), //

                /*
                 * Read: measurement values
                 */
                new FC3ReadRegistersTask(6000, Priority.LOW, //
                        m(JumoHydroTransS20.ChannelId.RELATIVE_HUMIDITY, new FloatDoublewordElement(6000)), //
                        m(JumoHydroTransS20.ChannelId.TEMPERATURE, new FloatDoublewordElement(6002)), //
                        m(JumoHydroTransS20.ChannelId.CARBON_DIOXIDE, new FloatDoublewordElement(6004)), //
                        m(JumoHydroTransS20.ChannelId.DEW_POINT, new FloatDoublewordElement(6006)), //
                        m(JumoHydroTransS20.ChannelId.MIXING_RATION, new FloatDoublewordElement(6008)), //
                        m(JumoHydroTransS20.ChannelId.ABSOLUTE_HUMIDITY, new FloatDoublewordElement(6010)), //
                        m(JumoHydroTransS20.ChannelId.SPECIFIC_ENTHALPY, new FloatDoublewordElement(6012)), //
                        m(JumoHydroTransS20.ChannelId.WET_BULB_TEMPERATURE, new FloatDoublewordElement(6014)), //
                        m(JumoHydroTransS20.ChannelId.FROST_POINT, new FloatDoublewordElement(6016)), //
                        m(JumoHydroTransS20.ChannelId.PARTIAL_WATER_VAPOR_PRESSURE, new FloatDoublewordElement(6018)) //
                ), //

                /*
                 * Read: status register
                 */
                new FC3ReadRegistersTask(6400, Priority.LOW, //
                        m(JumoHydroTransS20.ChannelId.GENERAL_ERROR, new UnsignedWordElement(6400)), //
                        m(JumoHydroTransS20.ChannelId.CONFIGURATION_FAULT, new UnsignedWordElement(6401)), //
                        m(JumoHydroTransS20.ChannelId.CALIBRATION_FAULT, new UnsignedWordElement(6402)), //
                        m(JumoHydroTransS20.ChannelId.DEVICE_NOT_CALIBRATED, new UnsignedWordElement(6403)), //
                        m(JumoHydroTransS20.ChannelId.HUMIDITY_SENSOR_FAULTY, new UnsignedWordElement(6404)), //
                        m(JumoHydroTransS20.ChannelId.CO2_SENSOR_FAULTY, new UnsignedWordElement(6405))
                )//
        );
    }

    /**
     * Starts one asynchronous FC3 read of register 1001 with ModbusUtils.retryOnNull as the retry
     * policy and returns at once; the callback runs later. A null result ends the callback without
     * touching the channels. Otherwise it sets Celsius and grams per cubic metre as write values
     * on the two unit channels, which the FC16 task maps to 1001 and 1002.
     */
    private void setUnits() {
        ModbusUtils.readElementOnce(ModbusUtils.FunctionCode.FC3, this.getModbusProtocol(), ModbusUtils::retryOnNull,
                new UnsignedWordElement(1001)) //
                .thenAccept(value -> {
                    if (value == null) {
                        return;
                    }
                    // A VellarelNamedException from either setter is logged as a warning with the
                    // read value. If the first setter throws, the humidity unit is not set.
                    try {
                        ChannelUtils.setWriteValueIfNotRead(
                                this.channel(JumoHydroTransS20.ChannelId.TEMPERATURE_UNIT),
                                TemperatureUnit.DEGREE_CELSIUS);
                        ChannelUtils.setWriteValueIfNotRead(
                                this.channel(JumoHydroTransS20.ChannelId.HUMIDITY_UNIT),
                                HumidityUnit.GRAM_PER_CUBIC_METER);
                    } catch (VellarelError.VellarelNamedException e) {
                        logWarn(this.log, "Unable to set value [" + value + "] " + e.getMessage());
                    }
                });
    }

}
