/*
 * Reads a GoodWe HT-series inverter over Modbus into channels, learns its maximum power from the
 * reported model name, and turns a watt limit written to the active power limit channel into
 * percent registers on the device. defineModbusProtocol sets up read tasks, and write tasks only
 * when the configuration is not read-only. On each before-process-image event,
 * initializeModelPowerLimits tries once per activation to match MODEL_NAME against
 * MODEL_POWER_LIMITS and set max active and apparent power. On each execute-write event,
 * syncActivePowerLimit takes the pending watt value, converts it to percent through
 * activePowerLimitConverter, and sets three target channels, or sets unlimited mode when no value
 * arrived. Both converter directions read the current max active power, so watt/percent conversion
 * only gives real values after the model has been matched.
 */
package io.vellarel.edge.pvinverter.goodwe.htseries;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelException;
import io.vellarel.common.referencetarget.GenerateTargetsFromReferences;
import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.BridgeModbus;
import io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.element.DummyRegisterElement;
import io.vellarel.edge.bridge.modbus.api.element.SignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.SignedWordElement;
import io.vellarel.edge.bridge.modbus.api.element.StringWordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedWordElement;
import io.vellarel.edge.bridge.modbus.api.task.FC16WriteRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.modbusslave.ModbusSlave;
import io.vellarel.edge.common.modbusslave.ModbusSlaveTable;
import io.vellarel.edge.common.taskmanager.Priority;
import io.vellarel.edge.meter.api.ElectricityMeter;
import io.vellarel.edge.pvinverter.api.ManagedSymmetricPvInverter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.event.propertytypes.EventTopics;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory component that needs a configuration to start; the type=PRODUCTION property is published
 * with the service.
 */
@Designate(ocd = Config.class, factory = true)
@Component(name = "PV-Inverter.GoodWe.HT-Series", //
        immediate = true, //
        configurationPolicy = ConfigurationPolicy.REQUIRE, //
        property = { //
                "type=PRODUCTION" //
        })
@GenerateTargetsFromReferences("Modbus")
@EventTopics({ //
        // These two topics are the only ones handleEvent acts on, so a topic added here also needs
        // a matching case in its switch.
        EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE, //
        EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE, //
})
public class GoodWeHtSeriesImpl extends AbstractVellarelModbusComponent implements GoodWeHtSeries,
        ManagedSymmetricPvInverter, ElectricityMeter, ModbusComponent, VellarelComponent, EventHandler, ModbusSlave {

    // Scales by one decimal place as a float. Reading divides by 10, so raw 2305 gives 230.5.
    // Writing multiplies by 10 and rounds, so 230.5 gives 2305. Any non-Number value maps to null
    // in both directions.
    private static final ElementToChannelConverter SCALE_FACTOR_MINUS_1_FLOAT = new ElementToChannelConverter(value -> {
        if (value instanceof Number) {
            return ((Number) value).floatValue() / 10f;
        }
        return null;
    }, value -> {
        if (value instanceof Number) {
            return Math.round(((Number) value).floatValue() * 10f);
        }
        return null;
    });

    // Same pattern as the one-decimal converter but with a factor of 100. Raw 1234 reads as 12.34,
    // and writing 12.34 rounds back to 1234; non-Number values give null.
    private static final ElementToChannelConverter SCALE_FACTOR_MINUS_2_FLOAT = new ElementToChannelConverter(value -> {
        if (value instanceof Number) {
            return ((Number) value).floatValue() / 100f;
        }
        return null;
    }, value -> {
        if (value instanceof Number) {
            return Math.round(((Number) value).floatValue() * 100f);
        }
        return null;
    });

    // Only an element-to-channel function is given: the 32-bit register value is widened to long
    // and handed to MasterDspErrorBitfield.decode to produce the text channel value.
    private static final ElementToChannelConverter MASTER_DSP_ERROR_TO_TEXT = new ElementToChannelConverter(value -> {
        if (value instanceof Number) {
            return MasterDspErrorBitfield.decode(((Number) value).longValue());
        }
        return null;
    });

    // Same as the master variant but decodes with SlaveDspErrorBitfield; non-Number input gives
    // null.
    private static final ElementToChannelConverter SLAVE_DSP_ERROR_TO_TEXT = new ElementToChannelConverter(value -> {
        if (value instanceof Number) {
            return SlaveDspErrorBitfield.decode(((Number) value).longValue());
        }
        return null;
    });

    // Lower clamp for the percent produced when a watt limit is converted to the device's percent
    // register; 100 is the upper clamp.
    private static final int MIN_ACTIVE_POWER_LIMIT_PERCENT = 0;

    // One datasheet entry: the model string to look for and the max active (W) and apparent (VA)
    // power applied when it matches.
    private record ModelPowerLimit(String model, int maxActivePowerW, int maxApparentPowerVa) {
    }

    // Searched in array order and the first entry whose normalized model is contained in the
    // normalized reported name wins. Adding an entry whose string occurs inside another model's
    // name would therefore change the result depending on position. Example: a reported
    // "GW100K-HT" sets Pmax 110000 W and Smax 110000 VA.
    private static final ModelPowerLimit[] MODEL_POWER_LIMITS = new ModelPowerLimit[] {
            new ModelPowerLimit("GW100K-HT", 110000, 110000),
            new ModelPowerLimit("GW110K-HT", 121000, 121000),
            new ModelPowerLimit("GW120K-HT", 132000, 132000)
    };

    private final Logger log = LoggerFactory.getLogger(GoodWeHtSeriesImpl.class);

    // Assigned in activate and read by defineModbusProtocol, handleEvent and debugLog for the
    // readOnly flag.
    private Config config;
    // Stays false until a model lookup succeeds; while false, every before-process-image event
    // retries the lookup.
    private boolean modelPowerLimitsInitialized = false;

    // Registers the channel sets of all five natures so every ChannelId used in the protocol and
    // the getters exists on this component.
    public GoodWeHtSeriesImpl() {
        super(//
                VellarelComponent.ChannelId.values(), //
                ModbusComponent.ChannelId.values(), //
                ElectricityMeter.ChannelId.values(), //
                ManagedSymmetricPvInverter.ChannelId.values(), //
                GoodWeHtSeries.ChannelId.values() //
        );
    }

    // Binds only the Modbus bridge whose id equals the configured modbus_id and which is enabled.
    // The reference is static and mandatory, so without such a bridge the component does not
    // activate.
    @Reference(policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.MANDATORY, target = "(&(id=${config.modbus_id})(enabled=true))")
    @Override
    protected void setModbus(BridgeModbus modbus) {
        super.setModbus(modbus);
    }

    @Activate
    private void activate(ComponentContext context, Config config) throws VellarelException {
        // Set before super.activate because defineModbusProtocol and handleEvent dereference
        // this.config; a null config there would throw a NullPointerException.
        this.config = config;
        super.activate(context, config.id(), config.alias(), config.enabled(), config.modbusUnitId());
        // Cleared on every activation so a reconfigured or restarted component looks up the model
        // limits again instead of keeping the old result.
        this.modelPowerLimitsInitialized = false;
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    // Identification, energy, clock, temperature, fault and setting readback blocks run at LOW
    // priority. Only the live measurement block starting at 32016 runs at HIGH priority.
    @Override
    protected ModbusProtocol defineModbusProtocol() {
        // DummyRegisterElements cover unmapped addresses so each FC3 task reads one contiguous
        // range. The registers at 35710 and 35718 each feed a raw code channel and a decoded text
        // channel. Register 41480 feeds both the percent readback and ACTIVE_POWER_LIMIT in watts
        // via activePowerLimitConverter. Example: readback 50 with Pmax 110000 gives 55000 W.
        // Before a model match, Pmax falls back to 0, so the reported limit is 0 W.
        var modbusProtocol = new ModbusProtocol(this, //
                new FC3ReadRegistersTask(30000, Priority.LOW, //
                        m(GoodWeHtSeries.ChannelId.MODEL_NAME, new StringWordElement(30000, 5))),
                new FC3ReadRegistersTask(30015, Priority.LOW, //
                        m(GoodWeHtSeries.ChannelId.SERIAL_NUMBER, new StringWordElement(30015, 8))),
                new FC3ReadRegistersTask(32016, Priority.HIGH, //
                        m(GoodWeHtSeries.ChannelId.PV_01_VOLTAGE, new SignedWordElement(32016),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_01_CURRENT, new SignedWordElement(32017),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_02_VOLTAGE, new SignedWordElement(32018),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_02_CURRENT, new SignedWordElement(32019),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_03_VOLTAGE, new SignedWordElement(32020),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_03_CURRENT, new SignedWordElement(32021),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_04_VOLTAGE, new SignedWordElement(32022),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_04_CURRENT, new SignedWordElement(32023),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_05_VOLTAGE, new SignedWordElement(32024),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_05_CURRENT, new SignedWordElement(32025),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_06_VOLTAGE, new SignedWordElement(32026),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_06_CURRENT, new SignedWordElement(32027),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_07_VOLTAGE, new SignedWordElement(32028),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_07_CURRENT, new SignedWordElement(32029),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_08_VOLTAGE, new SignedWordElement(32030),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_08_CURRENT, new SignedWordElement(32031),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_09_VOLTAGE, new SignedWordElement(32032),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_09_CURRENT, new SignedWordElement(32033),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_10_VOLTAGE, new SignedWordElement(32034),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_10_CURRENT, new SignedWordElement(32035),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_11_VOLTAGE, new SignedWordElement(32036),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_11_CURRENT, new SignedWordElement(32037),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_12_VOLTAGE, new SignedWordElement(32038),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_12_CURRENT, new SignedWordElement(32039),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_13_VOLTAGE, new SignedWordElement(32040),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_13_CURRENT, new SignedWordElement(32041),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_14_VOLTAGE, new SignedWordElement(32042),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_14_CURRENT, new SignedWordElement(32043),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_15_VOLTAGE, new SignedWordElement(32044),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_15_CURRENT, new SignedWordElement(32045),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_16_VOLTAGE, new SignedWordElement(32046),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_16_CURRENT, new SignedWordElement(32047),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_17_VOLTAGE, new SignedWordElement(32048),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_17_CURRENT, new SignedWordElement(32049),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_18_VOLTAGE, new SignedWordElement(32050),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_18_CURRENT, new SignedWordElement(32051),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_19_VOLTAGE, new SignedWordElement(32052),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_19_CURRENT, new SignedWordElement(32053),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_20_VOLTAGE, new SignedWordElement(32054),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_20_CURRENT, new SignedWordElement(32055),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_21_VOLTAGE, new SignedWordElement(32056),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_21_CURRENT, new SignedWordElement(32057),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_22_VOLTAGE, new SignedWordElement(32058),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_22_CURRENT, new SignedWordElement(32059),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_23_VOLTAGE, new SignedWordElement(32060),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_23_CURRENT, new SignedWordElement(32061),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_24_VOLTAGE, new SignedWordElement(32062),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.PV_24_CURRENT, new SignedWordElement(32063),
                                SCALE_FACTOR_MINUS_2_FLOAT),
                        new DummyRegisterElement(32064, 32065),
                        m(GoodWeHtSeries.ChannelId.LINE_VOLTAGE_A_B, new UnsignedWordElement(32066),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.LINE_VOLTAGE_B_C, new UnsignedWordElement(32067),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(GoodWeHtSeries.ChannelId.LINE_VOLTAGE_C_A, new UnsignedWordElement(32068),
                                SCALE_FACTOR_MINUS_1_FLOAT),
                        m(ElectricityMeter.ChannelId.VOLTAGE_L1, new UnsignedWordElement(32069),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(ElectricityMeter.ChannelId.VOLTAGE_L2, new UnsignedWordElement(32070),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(ElectricityMeter.ChannelId.VOLTAGE_L3, new UnsignedWordElement(32071),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(ElectricityMeter.ChannelId.CURRENT_L1, new SignedDoublewordElement(32072)),
                        m(ElectricityMeter.ChannelId.CURRENT_L2, new SignedDoublewordElement(32074)),
                        m(ElectricityMeter.ChannelId.CURRENT_L3, new SignedDoublewordElement(32076)),
                        new DummyRegisterElement(32078, 32079),
                        m(ElectricityMeter.ChannelId.ACTIVE_POWER, new SignedDoublewordElement(32080)),
                        new DummyRegisterElement(32082, 32084),
                        m(ElectricityMeter.ChannelId.FREQUENCY, new UnsignedWordElement(32085),
                                ElementToChannelConverter.SCALE_FACTOR_1),
                        new DummyRegisterElement(32086),
                        m(GoodWeHtSeries.ChannelId.INTERNAL_TEMPERATURE, new SignedWordElement(32087),
                                SCALE_FACTOR_MINUS_1_FLOAT)),
                new FC3ReadRegistersTask(32106, Priority.LOW, //
                        m(ElectricityMeter.ChannelId.ACTIVE_PRODUCTION_ENERGY,
                                new UnsignedDoublewordElement(32106), ElementToChannelConverter.SCALE_FACTOR_1),
                        new DummyRegisterElement(32108, 32113),
                        m(GoodWeHtSeries.ChannelId.DAILY_YIELD_ENERGY, new UnsignedDoublewordElement(32114),
                                ElementToChannelConverter.SCALE_FACTOR_1)),
                new FC3ReadRegistersTask(35208, Priority.LOW, //
                        m(GoodWeHtSeries.ChannelId.RTC_READ_1, new UnsignedWordElement(35208)),
                        m(GoodWeHtSeries.ChannelId.RTC_READ_2, new UnsignedWordElement(35209)),
                        m(GoodWeHtSeries.ChannelId.RTC_READ_3, new UnsignedWordElement(35210)),
                        new DummyRegisterElement(35211, 35217),
                        m(GoodWeHtSeries.ChannelId.CABINET_TEMPERATURE_2, new SignedWordElement(35218),
                                SCALE_FACTOR_MINUS_1_FLOAT)),
                new FC3ReadRegistersTask(35710, Priority.LOW, //
                        m(new UnsignedDoublewordElement(35710))
                                .m(GoodWeHtSeries.ChannelId.MASTER_DSP_ERROR_CODE,
                                        ElementToChannelConverter.DIRECT_1_TO_1)
                                .m(GoodWeHtSeries.ChannelId.MASTER_DSP_ERROR_TEXT, MASTER_DSP_ERROR_TO_TEXT)
                                .build(),
                        m(GoodWeHtSeries.ChannelId.DSP_ALARM_CODE, new UnsignedDoublewordElement(35712)),
                        m(GoodWeHtSeries.ChannelId.PV_STRING_FAULT_BIT, new UnsignedDoublewordElement(35714)),
                        m(GoodWeHtSeries.ChannelId.TEMPERATURE_FAULT_BIT, new UnsignedDoublewordElement(35716)),
                        m(new UnsignedDoublewordElement(35718))
                                .m(GoodWeHtSeries.ChannelId.SLAVE_DSP_ERROR_CODE,
                                        ElementToChannelConverter.DIRECT_1_TO_1)
                                .m(GoodWeHtSeries.ChannelId.SLAVE_DSP_ERROR_TEXT, SLAVE_DSP_ERROR_TO_TEXT)
                                .build(),
                        new DummyRegisterElement(35720, 35748),
                        m(GoodWeHtSeries.ChannelId.TOTAL_GENERATION_HOUR,
                                new UnsignedDoublewordElement(35749)),
                        m(GoodWeHtSeries.ChannelId.SAFETY_CODE_READ, new UnsignedWordElement(35751)),
                        new DummyRegisterElement(35752, 35757),
                        m(GoodWeHtSeries.ChannelId.WORK_MODE, new UnsignedWordElement(35758))),
                new FC3ReadRegistersTask(41313, Priority.LOW, //
                        m(GoodWeHtSeries.ChannelId.RTC_WRITE_1, new UnsignedWordElement(41313)),
                        m(GoodWeHtSeries.ChannelId.RTC_WRITE_2, new UnsignedWordElement(41314)),
                        m(GoodWeHtSeries.ChannelId.RTC_WRITE_3, new UnsignedWordElement(41315)),
                        new DummyRegisterElement(41316, 41321),
                        m(GoodWeHtSeries.ChannelId.ISO_THRESHOLD, new UnsignedWordElement(41322)),
                        m(GoodWeHtSeries.ChannelId.LVRT_ENABLE, new UnsignedWordElement(41323)),
                        m(GoodWeHtSeries.ChannelId.HVRT_ENABLE, new UnsignedWordElement(41324)),
                        new DummyRegisterElement(41325, 41326),
                        m(GoodWeHtSeries.ChannelId.POWER_LIMIT_ON_OFF_READBACK,
                                new UnsignedWordElement(41327)),
                        m(GoodWeHtSeries.ChannelId.SET_EXPORT_POWER, new UnsignedDoublewordElement(41328)),
                        m(GoodWeHtSeries.ChannelId.INVERTER_ON, new UnsignedWordElement(41330)),
                        m(GoodWeHtSeries.ChannelId.INVERTER_OFF, new UnsignedWordElement(41331)),
                        m(GoodWeHtSeries.ChannelId.RESTART, new UnsignedWordElement(41332)),
                        new DummyRegisterElement(41333, 41334),
                        m(GoodWeHtSeries.ChannelId.GRID_CONNECTION_TYPE, new UnsignedWordElement(41335)),
                        m(GoodWeHtSeries.ChannelId.SET_EXPORT_POWER_PERCENT_READBACK,
                                new UnsignedWordElement(41336))),
                new FC3ReadRegistersTask(41480, Priority.LOW, //
                        m(new UnsignedWordElement(41480))
                                .m(GoodWeHtSeries.ChannelId.ACTIVE_POWER_LIMIT_PERCENT_READBACK,
                                        ElementToChannelConverter.DIRECT_1_TO_1)
                                .m(ManagedSymmetricPvInverter.ChannelId.ACTIVE_POWER_LIMIT,
                                        this.activePowerLimitConverter())
                                .build(),
                        m(GoodWeHtSeries.ChannelId.SET_PF_REACTIVE_POWER, new UnsignedWordElement(41481)),
                        m(GoodWeHtSeries.ChannelId.SET_REACTIVE_POWER_VAR,
                                new UnsignedDoublewordElement(41482)),
                        m(GoodWeHtSeries.ChannelId.SET_REACTIVE_POWER_PERCENT,
                                new SignedWordElement(41484)),
                        new DummyRegisterElement(41485, 41499),
                        m(GoodWeHtSeries.ChannelId.SAFETY_CODE_SET, new UnsignedWordElement(41500))));

        // Write tasks exist only when not read-only. Each targets a register that is also read
        // above, but through a separate TARGET channel, so written and read-back values stay in
        // distinct channels.
        if (!this.config.readOnly()) {
            // Register 41327 switches the power limit on (1) or off (0), as set by
            // applyPowerLimitPercent and disablePowerLimit.
            modbusProtocol.addTask(
                    new FC16WriteRegistersTask(41327, m(GoodWeHtSeries.ChannelId.POWER_LIMIT_ON_OFF_TARGET,
                            new UnsignedWordElement(41327))));
            // Export power percent target; syncActivePowerLimit writes the same percent here as to
            // 41480.
            modbusProtocol.addTask(
                    new FC16WriteRegistersTask(41336, m(GoodWeHtSeries.ChannelId.SET_EXPORT_POWER_PERCENT_TARGET,
                            new UnsignedWordElement(41336))));
            // Percent limit target at 41480, passed through unchanged because the watt-to-percent
            // conversion already happened in syncActivePowerLimit.
            modbusProtocol.addTask(
                    new FC16WriteRegistersTask(41480, m(new UnsignedWordElement(41480))
                            .m(GoodWeHtSeries.ChannelId.ACTIVE_POWER_LIMIT_PERCENT_TARGET,
                                    ElementToChannelConverter.DIRECT_1_TO_1)
                            .build()));
        }

        return modbusProtocol;
    }

    // Normalizes both sides and stops at the first table entry that matches, setting max active
    // and apparent power and logging them. Example: raw "gw 110k-ht" plus trailing NULs normalizes
    // to "GW110K-HT", which matches and sets 121000 W. If nothing matches it throws; the caller
    // logs the message and leaves the flag false.
    private void applyPowerLimitFromModel(String rawModelName) throws VellarelException {
        var normalizedModel = normalizeModelName(rawModelName);
        for (var powerLimit : MODEL_POWER_LIMITS) {
            if (normalizedModel.contains(normalizeModelName(powerLimit.model()))) {
                this._setMaxActivePower(powerLimit.maxActivePowerW());
                this._setMaxApparentPower(powerLimit.maxApparentPowerVa());
                logInfo(this.log, "Applied power limits for model [" + rawModelName + "] Pmax="
                        + powerLimit.maxActivePowerW() + "W Smax=" + powerLimit.maxApparentPowerVa() + "VA");
                return;
            }
        }

        // Reached only when no entry matched, so neither max power value has been set by this
        // method.
        throw new VellarelException("No datasheet max-power mapping found for model [" + rawModelName + "].");
    }

    // Strips NUL and space characters and uppercases, so matching ignores case, spacing and NUL
    // fill in the string register. A null argument would throw, but the only caller passes a
    // non-blank String.
    private String normalizeModelName(String modelName) {
        return modelName.replace("\0", "").replace(" ", "").toUpperCase();
    }

    /**
     * Converts between a limit in percent of the max. active power and a limit
     * in W.
     *
     * @return the converter
     */
    private ElementToChannelConverter activePowerLimitConverter() {
        // A new converter is built on each call, and both lambdas read max active power at
        // conversion time. Conversions therefore follow a Pmax set later by the model lookup.
        return new ElementToChannelConverter(//
                value -> {
                    // Percent to watts: percent × Pmax / 100, rounded. With no Pmax known, the
                    // fallback of 0 yields 0 W rather than null.
                    var maxActivePower = this.getMaxActivePower().orElse(0);
                    if (value instanceof Number) {
                        return Math.round(((Number) value).floatValue() * maxActivePower / 100f);
                    }
                    return null;
                },
                value -> {
                    // Watts to percent: W × 100 / Pmax, rounded and clamped to 0–100. Returns null
                    // when Pmax is not positive or the value is not a Number. Example: 60500 W
                    // with Pmax 121000 gives 50. A value of 200000 W gives 165, which is clamped
                    // to 100.
                    var maxActivePower = this.getMaxActivePower().orElse(0);
                    if (value instanceof Number && maxActivePower > 0) {
                        var percent = ((Number) value).floatValue() * 100f / maxActivePower;
                        // Rounding happens before clamping, so a tiny negative watt value that
                        // rounds to 0 and a large negative one both end at 0.
                        return Math.max(MIN_ACTIVE_POWER_LIMIT_PERCENT,
                                Math.min(100, Math.round(percent)));
                    }
                    return null;
                });
    }

    @Override
    public void handleEvent(Event event) {
        // A disabled component ignores every event, so neither the model lookup nor the limit sync
        // runs.
        if (!this.isEnabled()) {
            return;
        }
        // Topics other than the two cases fall through without any action, since the switch has no
        // default.
        switch (event.getTopic()) {
            case EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE -> {
                // Runs every cycle but returns at once after a successful lookup.
                initializeModelPowerLimits();
            }
            case EdgeEventConstants.TOPIC_CYCLE_EXECUTE_WRITE -> {
                // In read-only mode no write tasks exist, so the pending limit is left unconsumed
                // and no target channel is set.
                if (this.config.readOnly()) {
                    return;
                }
                syncActivePowerLimit();
            }
        }
    }

    private void initializeModelPowerLimits() {
        // A successful lookup is done only once per activation; later model name changes are
        // ignored until the next activate.
        if (this.modelPowerLimitsInitialized) {
            return;
        }

        // Each early return below leaves the flag false, so the lookup is retried next cycle until
        // a usable name arrives.
        var modelNameOpt = this.channel(GoodWeHtSeries.ChannelId.MODEL_NAME).getNextValue().asOptional();
        if (modelNameOpt.isEmpty()) {
            return;
        }

        // Skips values that are not Strings or are blank, such as before the first successful read
        // of register 30000.
        if (!(modelNameOpt.get() instanceof String modelName) || modelName.isBlank()) {
            return;
        }

        // The flag is set only after applyPowerLimitFromModel returns. An unknown model logs a
        // warning on every cycle and never becomes initialized.
        try {
            this.applyPowerLimitFromModel(modelName);
            this.modelPowerLimitsInitialized = true;
        } catch (VellarelException e) {
            logWarn(this.log, "Unable to apply power limits from model [" + modelName + "]: " + e.getMessage());
        }
    }

    // getNextWriteValueAndReset consumes the pending value, so a controller must write a limit
    // every cycle. A cycle without one switches the device to unlimited mode.
    private void syncActivePowerLimit() {
        var writeValueOpt = this.getActivePowerLimitChannel().getNextWriteValueAndReset();
        if (writeValueOpt.isEmpty()) {
            logInfo(this.log, "syncActivePowerLimit: No active power limit was received in this cycle. Disabling active power limit.");
            this.disablePowerLimit();
            return;
        }

        var writeValue = writeValueOpt.get();
        // The cast holds because the converter returns a boxed int from Math.round or Math.max, or
        // null. Example: 55000 W with Pmax 110000 gives 50.
        var percent = (Integer) this.activePowerLimitConverter().channelToElement(writeValue);
        // Null means Pmax is not yet known (or the value was not a Number). The method then
        // returns without setting any target channel this cycle.
        if (percent == null) {
            logInfo(this.log, "syncActivePowerLimit: Received active power limit " + writeValue
                    + " W, but could not calculate percent value because max active power is unavailable.");
            return;
        }

        logInfo(this.log, "syncActivePowerLimit: Received active power limit " + writeValue + " W and calculated "
                + percent + " % for inverter control.");
        this.applyPowerLimitPercent(percent);
    }

    // The same percent goes to both the limit register and the export percent register, then the
    // on/off register is set to 1. The three writes share one try block, so if an earlier setter
    // throws, the later ones are skipped and only a warning is logged.
    private void applyPowerLimitPercent(int percent) {
        try {
            this.getActivePowerLimitPercentTargetChannel().setNextWriteValue(percent);
            this.getSetExportPowerPercentChannel().setNextWriteValue(percent);
            this.getPowerLimitOnOffChannel().setNextWriteValue(1);
        } catch (VellarelError.VellarelNamedException e) {
            logWarn(this.log, "Unable to set GoodWe active power limit percent targets: " + e.getMessage());
        }
    }

    // Unlimited mode sets both percent targets to 100 and the on/off register to 0. As in
    // applyPowerLimitPercent, a failure part way through skips the remaining setters.
    private void disablePowerLimit() {
        try {
            this.getActivePowerLimitPercentTargetChannel().setNextWriteValue(100);
            this.getSetExportPowerPercentChannel().setNextWriteValue(100);
            this.getPowerLimitOnOffChannel().setNextWriteValue(0);
        } catch (VellarelError.VellarelNamedException e) {
            logWarn(this.log, "Unable to set GoodWe unlimited mode: " + e.getMessage());
        }
    }

    // Exposes only the component, meter and PV-inverter nature tables to Modbus slaves; the
    // GoodWe-specific channels are not included.
    @Override
    public ModbusSlaveTable getModbusSlaveTable(AccessMode accessMode) {
        return new ModbusSlaveTable(VellarelComponent.getModbusSlaveNatureTable(accessMode),
                ElectricityMeter.getModbusSlaveNatureTable(accessMode),
                ManagedSymmetricPvInverter.getModbusSlaveNatureTable(accessMode));
    }

    @Override
    public String debugLog() {
        // In read-only mode no limit is written, so the log shows active power and a read-only
        // marker instead of the limit.
        if (this.config.readOnly()) {
            return "P:" + this.getActivePower().asString() + "|Read-Only";
        }
        // The limit shown is ACTIVE_POWER_LIMIT as derived from the 41480 readback, in watts, so
        // it shows 0 W until a model has been matched.
        return "P:" + this.getActivePower().asString() + "|Limit:" + this.getActivePowerLimit().asString();
    }

}
