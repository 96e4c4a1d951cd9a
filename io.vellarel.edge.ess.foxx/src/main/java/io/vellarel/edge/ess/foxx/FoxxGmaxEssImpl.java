/*
 * Drives a battery storage system over Modbus: it defines the register map, copies device summary
 * values into the standard ESS channels, turns active power into charge and discharge energy, and
 * forwards power setpoints as register writes. On activation it sets fixed ratings and initial
 * values, starts one-time reads of the device identity strings, and registers listeners that
 * mirror summary registers. On each before-process-image cycle event it updates the energy
 * counters and then advances the state machine, whose RUNNING state is the only one in which the
 * power solver may ask for non-zero power. Setpoints from applyPower are queued on write channels
 * and sent by the FC6 write tasks of the protocol.
 */
package io.vellarel.edge.ess.foxx;

import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelException;
import io.vellarel.common.referencetarget.GenerateTargetsFromReferences;
import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.BridgeModbus;
import io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.ModbusUtils;
import io.vellarel.edge.bridge.modbus.api.element.DummyRegisterElement;
import io.vellarel.edge.bridge.modbus.api.element.SignedWordElement;
import io.vellarel.edge.bridge.modbus.api.element.StringWordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedWordElement;
import io.vellarel.edge.bridge.modbus.api.element.WordOrder;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC4ReadInputRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC6WriteRegisterTask;
import io.vellarel.edge.common.channel.ChannelUtils;
import io.vellarel.edge.common.channel.StringReadChannel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.sum.GridMode;
import io.vellarel.edge.common.taskmanager.Priority;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.foxx.enums.ControlSource;
import io.vellarel.edge.ess.foxx.statemachine.Context;
import io.vellarel.edge.ess.foxx.statemachine.FoxxState;
import io.vellarel.edge.ess.foxx.statemachine.StateMachine;
import io.vellarel.edge.ess.power.api.Constraint;
import io.vellarel.edge.ess.power.api.Power;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;
import io.vellarel.edge.timedata.api.Timedata;
import io.vellarel.edge.timedata.api.TimedataProvider;
import io.vellarel.edge.timedata.api.utils.CalculateEnergyFromPower;

import java.util.concurrent.CompletableFuture;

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
 * Factory component that needs a configuration to start; the only event topic it handles is the
 * cycle event just before the process image is built.
 */
@Designate(ocd = Config.class, factory = true)
@Component(//
        name = "io.vellarel.edge.ess.foxx", //
        immediate = true, //
        configurationPolicy = ConfigurationPolicy.REQUIRE) //
@EventTopics({
        EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE
})
@GenerateTargetsFromReferences("Modbus")

public class FoxxGmaxEssImpl extends AbstractVellarelModbusComponent implements
        FoxxGmaxEss,
        ManagedSymmetricEss,
        SymmetricEss,
        ModbusComponent,
        VellarelComponent,
        EventHandler,
        TimedataProvider {

    // Fixed rating published to the capacity channel in activate; it is not read from the device.
    protected static final int RATED_CAPACITY_Wh = 215000;
    // Fixed rating published to the max apparent power channel in activate.
    protected static final int RATED_APPARENT_POWER_VA = 110000;

    private final Logger log = LoggerFactory.getLogger(FoxxGmaxEssImpl.class);
    // Starts in UNDEFINED, so isReadyForPower is false and power is held at zero until the state
    // machine reaches RUNNING.
    private final StateMachine stateMachine = new StateMachine(FoxxState.UNDEFINED);
    // Integrators fed once per cycle by calculateEnergy, always with a non-negative power or null.
    private final CalculateEnergyFromPower calculateActiveChargeEnergy = new CalculateEnergyFromPower(this, SymmetricEss.ChannelId.ACTIVE_CHARGE_ENERGY);
    private final CalculateEnergyFromPower calculateActiveDischargeEnergy = new CalculateEnergyFromPower(this, SymmetricEss.ChannelId.ACTIVE_DISCHARGE_ENERGY);


    // Optional and dynamic, so it can be null or change at any time; getPower reads it once and
    // throws when it is absent.
    @Reference(//
            policy = ReferencePolicy.DYNAMIC, //
            policyOption = ReferencePolicyOption.GREEDY, //
            cardinality = ReferenceCardinality.OPTIONAL)
    private volatile Power power;

    // Optional as well; getTimedata passes it on as it is, null included.
    @Reference(policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.OPTIONAL)
    private volatile Timedata timedata = null;


    // Binds only to the bridge whose id matches the configured modbus_id and which is enabled.
    @Override
    @Reference(policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.MANDATORY, target = "(&(id=${config.modbus_id})(enabled=true))")
    protected void setModbus(BridgeModbus modbus) {
        super.setModbus(modbus);
    }

    // Registers every channel set this component exposes, including the device-specific
    // FoxxGmaxEss channels that the register map writes into.
    public FoxxGmaxEssImpl() {
        super(VellarelComponent.ChannelId.values(), ModbusComponent.ChannelId.values(),
                SymmetricEss.ChannelId.values(), ManagedSymmetricEss.ChannelId.values(),
                FoxxGmaxEss.ChannelId.values());
    }

    @Activate
    private void activate(ComponentContext context, Config config) throws VellarelException {
        // Passes the configured Modbus unit id to the base class along with id, alias and enabled
        // flag.
        super.activate(context, config.id(), config.alias(), config.enabled(), config.modbusUnitId());

        // initial values
        ChannelUtils.setValue(this, SymmetricEss.ChannelId.GRID_MODE, GridMode.ON_GRID);
        // Publishes the starting state so the state channel has a value before the first cycle
        // runs.
        this._setStateMachine(this.stateMachine.getCurrentState());
        // Only starts asynchronous reads; the returned futures are not awaited, so the identity
        // channels fill in later.
        this.readDeviceInfoOnce();

        // Listeners are attached during activation so that every later update of the summary
        // channels is mirrored into the standard ESS channels.
        this.registerSystemEssMapping();
        this._setCapacity(RATED_CAPACITY_Wh);
        this._setMaxApparentPower(RATED_APPARENT_POWER_VA);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    // Write targets use FC6 single-register tasks and are only sent when a next write value is
    // set. SCALE_FACTOR_2 multiplies by one hundred on read and divides on write, so a raw 50
    // reads as 5000 and a 5000 command is written as 50; SCALE_FACTOR_3 multiplies by one
    // thousand. DummyRegisterElement entries fill gaps so each task stays one contiguous block.
    // Raw 65535 becomes null through SET_NULL_FOR_DEFAULT. Energy doublewords use LSWMSW, unlike
    // the heartbeat's MSWLSW. Start/stop, grid mode and the stack block are polled at HIGH
    // priority.
    @Override
    protected ModbusProtocol defineModbusProtocol() {

        // FC3 holding registers and FC4 input registers are separate address spaces. So 0x0066 to
        // 0x006A and 0x089B/0x089C appear in both with unrelated meanings. 0x0068 to 0x006A are
        // read by FC3 and written by FC6 at the same holding addresses.
        return new ModbusProtocol(this,

                new FC3ReadRegistersTask(0x005A, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.AUTOMATIC_MODE_SWITCHING_READOUT, new SignedWordElement(0x005A), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.SUBSYSTEM_CONTROL_MODE_1_READOUT, new SignedWordElement(0x005B), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.SUBSYSTEM_CONTROL_MODE_0_READOUT, new SignedWordElement(0x005C), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.MODBUS_DISCONNECT_TIMEOUT_READOUT, new UnsignedWordElement(0x005D), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.MODBUS_FAULT_RECOVERY_READOUT, new UnsignedWordElement(0x005E), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.MODBUS_TCP_LOSS_STRATEGY_ENABLE_READOUT, new UnsignedWordElement(0x005F), ElementToChannelConverter.DIRECT_1_TO_1)
                ),
                new FC3ReadRegistersTask(0x0066, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.INSTRUCTION_MODE_READOUT, new UnsignedWordElement(0x0066), ElementToChannelConverter.DIRECT_1_TO_1)
                ),
                new FC3ReadRegistersTask(0x0068, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.CONTROL_SOURCE_READOUT, new UnsignedWordElement(0x0068), ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.TOTAL_ACTIVE_POWER_COMMAND_READOUT, new SignedWordElement(0x0069),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.TOTAL_REACTIVE_POWER_COMMAND_READOUT, new SignedWordElement(0x006A),
                                ElementToChannelConverter.SCALE_FACTOR_2)
                ),
                new FC6WriteRegisterTask(0x0068, m(FoxxGmaxEss.ChannelId.CONTROL_SOURCE_TARGET, new UnsignedWordElement(0x0068), ElementToChannelConverter.DIRECT_1_TO_1)),
                new FC6WriteRegisterTask(0x0069, m(FoxxGmaxEss.ChannelId.TOTAL_ACTIVE_POWER_COMMAND_TARGET, new SignedWordElement(0x0069), ElementToChannelConverter.SCALE_FACTOR_2)),
                new FC6WriteRegisterTask(0x006A, m(FoxxGmaxEss.ChannelId.TOTAL_REACTIVE_POWER_COMMAND_TARGET, new SignedWordElement(0x006A), ElementToChannelConverter.SCALE_FACTOR_2)),
                new FC3ReadRegistersTask(0x07D0, Priority.HIGH,
                        m(FoxxGmaxEss.ChannelId.SYSTEM_START_STOP_READOUT, new UnsignedWordElement(0x07D0)),
                        m(FoxxGmaxEss.ChannelId.SYSTEM_GRID_MODE_READOUT, new UnsignedWordElement(0x07D1))
                ),
                new FC3ReadRegistersTask(0x089B, Priority.LOW,
                        m(ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER, new SignedWordElement(0x089B),
                                ElementToChannelConverter.SCALE_FACTOR_3),
                        m(ManagedSymmetricEss.ChannelId.ALLOWED_DISCHARGE_POWER, new SignedWordElement(0x089C),
                                ElementToChannelConverter.SCALE_FACTOR_3)
                ),
                new FC6WriteRegisterTask(0x07D0, m(FoxxGmaxEss.ChannelId.SYSTEM_START_STOP_TARGET, new UnsignedWordElement(0x07D0))),
                new FC6WriteRegisterTask(0x07D1, m(FoxxGmaxEss.ChannelId.SYSTEM_GRID_MODE_TARGET, new UnsignedWordElement(0x07D1))),
                new FC4ReadInputRegistersTask(0x0065, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.PCS_ACTIVE_POWER_SUMMARY, new SignedWordElement(0x0065),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.PCS_REACTIVE_POWER_SUMMARY, new SignedWordElement(0x0066),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.TOTAL_VOLTAGE_SUMMARY, new SignedWordElement(0x0067),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.TOTAL_CURRENT_SUMMARY, new SignedWordElement(0x0068),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.TOTAL_SOC_SUMMARY, new UnsignedWordElement(0x0069)),
                        m(FoxxGmaxEss.ChannelId.BATTERY_STATUS_SUMMARY, new UnsignedWordElement(0x006A)),
                        m(FoxxGmaxEss.ChannelId.BATTERY_COUNT_SUMMARY, new UnsignedWordElement(0x006B)),
                        m(FoxxGmaxEss.ChannelId.BATTERY_TEMPERATURE_AVG, new SignedWordElement(0x006C)),
                        m(FoxxGmaxEss.ChannelId.BATTERY_TEMPERATURE_DIFF_MAX, new SignedWordElement(0x006D)),
                        m(FoxxGmaxEss.ChannelId.CELL_VOLTAGE_MAX_SUMMARY, new UnsignedWordElement(0x006E)),
                        m(FoxxGmaxEss.ChannelId.CELL_VOLTAGE_MIN_SUMMARY, new UnsignedWordElement(0x006F))
                ),
                new FC4ReadInputRegistersTask(0x0072, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.SYSTEM_STATUS, new UnsignedWordElement(0x0072))
                ),
                new FC4ReadInputRegistersTask(0x0088, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.HEARTBEAT, new UnsignedDoublewordElement(0x0088).wordOrder(WordOrder.MSWLSW))
                ),
                new FC4ReadInputRegistersTask(0x00c8, Priority.HIGH,
                        m(FoxxGmaxEss.ChannelId.STACK_SOC, new UnsignedWordElement(0x00c8),
                                ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.HEAP_SOH, new UnsignedWordElement(0x00c9),
                                ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.STACK_STATUS, new UnsignedWordElement(0x00ca)),
                        m(FoxxGmaxEss.ChannelId.STACK_VOLTAGE, new SignedWordElement(0x00cb),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.STACK_CURRENT, new SignedWordElement(0x00cc),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.BMS_CELL_VOLTAGE_MAX, new SignedWordElement(0x00cd)),
                        m(FoxxGmaxEss.ChannelId.BMS_CELL_VOLTAGE_MIN, new SignedWordElement(0x00ce)),
                        m(FoxxGmaxEss.ChannelId.MONOMER_TEMPERATURE_MAX, new SignedWordElement(0x00cf)),
                        m(FoxxGmaxEss.ChannelId.MONOMER_TEMPERATURE_MIN, new SignedWordElement(0x00d0)),
                        m(FoxxGmaxEss.ChannelId.CELL_SOC_MAX, new UnsignedWordElement(0x00d1),
                                ElementToChannelConverter.SET_NULL_FOR_DEFAULT(65535)),
                        m(FoxxGmaxEss.ChannelId.CELL_SOC_MIN, new UnsignedWordElement(0x00d2),
                                ElementToChannelConverter.SET_NULL_FOR_DEFAULT(65535)),
                        m(FoxxGmaxEss.ChannelId.MAX_CELL_VOLT_CLUSTER_NO, new UnsignedWordElement(0x00d3)),
                        m(FoxxGmaxEss.ChannelId.MAX_CELL_VOLT_CELL_NO, new UnsignedWordElement(0x00d4)),
                        m(FoxxGmaxEss.ChannelId.MIN_CELL_VOLT_CLUSTER_NO, new UnsignedWordElement(0x00d5)),
                        m(FoxxGmaxEss.ChannelId.MIN_CELL_VOLT_CELL_NO, new UnsignedWordElement(0x00d6)),
                        m(FoxxGmaxEss.ChannelId.MAX_CELL_TEMP_CLUSTER_NO, new UnsignedWordElement(0x00d7)),
                        m(FoxxGmaxEss.ChannelId.MAX_MONOMER_TEMP_MONOMER_NO, new UnsignedWordElement(0x00d8)),
                        m(FoxxGmaxEss.ChannelId.MIN_CELL_TEMP_CLUSTER_NO, new UnsignedWordElement(0x00d9)),
                        m(FoxxGmaxEss.ChannelId.MIN_MONOMER_TEMP_MONOMER_NO, new UnsignedWordElement(0x00da)),
                        m(FoxxGmaxEss.ChannelId.STACK_CURRENT_AUX1, new SignedWordElement(0x00db),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.STACK_CURRENT_AUX2, new SignedWordElement(0x00dc),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        new DummyRegisterElement(0x00dd, 0x00de),
                        m(FoxxGmaxEss.ChannelId.MONOMER_PRESSURE_DIFF_MAX_MV, new UnsignedWordElement(0x00df)),
                        m(FoxxGmaxEss.ChannelId.STACK_POWER, new SignedWordElement(0x00e0),
                                ElementToChannelConverter.SCALE_FACTOR_3)
                ),
                new FC4ReadInputRegistersTask(0x00e7, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.RECHARGEABLE_CAPACITY_WH, new UnsignedDoublewordElement(0x00e7).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.DISCHARGEABLE_CAPACITY_WH, new UnsignedDoublewordElement(0x00e9).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2)
                ),
                new FC4ReadInputRegistersTask(0x00e3, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.CUM_CLUSTER_CHARGE_WH, new UnsignedDoublewordElement(0x00e3).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CUM_CLUSTER_DISCHARGE_WH, new UnsignedDoublewordElement(0x00e5).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2)
                ),
                new FC4ReadInputRegistersTask(0x0898, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.CLUSTER_SOC, new UnsignedWordElement(0x0898),
                                ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_SOH, new UnsignedWordElement(0x0899),
                                ElementToChannelConverter.DIRECT_1_TO_1),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_STATUS, new UnsignedWordElement(0x089A)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_VOLTAGE, new SignedWordElement(0x089B),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CURRENT, new SignedWordElement(0x089C),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CELL_VOLTAGE_MAX, new SignedWordElement(0x089D)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CELL_VOLTAGE_MIN, new SignedWordElement(0x089E)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MONOMER_TEMPERATURE_MAX, new SignedWordElement(0x089F)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MONOMER_TEMPERATURE_MIN, new SignedWordElement(0x08A0)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CELL_SOC_MAX, new UnsignedWordElement(0x08A1),
                                ElementToChannelConverter.SET_NULL_FOR_DEFAULT(65535)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CELL_SOC_MIN, new UnsignedWordElement(0x08A2),
                                ElementToChannelConverter.SET_NULL_FOR_DEFAULT(65535)),
                        new DummyRegisterElement(0x08A3),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MAX_CELL_VOLT_CELL_NO, new UnsignedWordElement(0x08A4)),
                        new DummyRegisterElement(0x08A5),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MIN_CELL_VOLT_CELL_NO, new UnsignedWordElement(0x08A6)),
                        new DummyRegisterElement(0x08A7),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MAX_MONOMER_TEMP_MONOMER_NO, new UnsignedWordElement(0x08A8)),
                        new DummyRegisterElement(0x08A9),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_MIN_MONOMER_TEMP_MONOMER_NO, new UnsignedWordElement(0x08AA)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CURRENT_AUX1, new SignedWordElement(0x08AB),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CURRENT_AUX2, new SignedWordElement(0x08AC),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_BATTERY_COUNT, new UnsignedWordElement(0x08AD)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_TEMPERATURE_COUNT, new UnsignedWordElement(0x08AE)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_PRESSURE_DIFF_MAX_MV, new UnsignedWordElement(0x08AF),
                                ElementToChannelConverter.SET_NULL_FOR_DEFAULT(65535)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_POWER, new SignedWordElement(0x08B0),
                                ElementToChannelConverter.SCALE_FACTOR_3),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_RESERVED_2225, new UnsignedWordElement(0x08B1)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_RESERVED_2226, new UnsignedWordElement(0x08B2)),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CUM_CHARGE_WH, new UnsignedDoublewordElement(0x08B3).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2),
                        m(FoxxGmaxEss.ChannelId.CLUSTER_CUM_DISCHARGE_WH, new UnsignedDoublewordElement(0x08B5).wordOrder(WordOrder.LSWMSW),
                                ElementToChannelConverter.SCALE_FACTOR_2)
                ),
                new FC4ReadInputRegistersTask(0xDAC7, Priority.LOW,
                        m(FoxxGmaxEss.ChannelId.LIQUID_COOLING_COMMUNICATION_FAULT, new UnsignedWordElement(0xDAC7))
                )
        );
    }

    // Readiness depends only on the state machine, not on any register; getStaticConstraints uses
    // it to lock power at zero.
    private boolean isReadyForPower() {
        return this.stateMachine.getCurrentState() == FoxxState.RUNNING;
    }

    // Positive active power means discharge and negative means charge, so each direction gets its
    // own counter fed with a magnitude.
    private void calculateEnergy() {
        // Calculate Energy
        var activePower = this.getActivePower().get();
        // A missing reading is passed on as null to both integrators rather than as zero.
        if (activePower == null) {
            // Not available
            this.calculateActiveChargeEnergy.update(null);
            this.calculateActiveDischargeEnergy.update(null);
        } else if (activePower > 0) {
            // For example, 5000 W gives charge 0 and discharge 5000.
            this.calculateActiveChargeEnergy.update(0);
            this.calculateActiveDischargeEnergy.update(activePower);
        } else {
            // For example, -3000 W gives charge 3000 and discharge 0.
            this.calculateActiveChargeEnergy.update(activePower * -1);
            this.calculateActiveDischargeEnergy.update(0);
        }
    }

    // Each listener copies the new value, null included, into the standard channel whenever the
    // source channel is updated. The cast to Integer assumes the element types shown in the
    // register map. Power and SoC come from the FC4 summary block at 0x0065, and cell temperatures
    // come from the stack block at 0x00c8.
    private void registerSystemEssMapping() {
        this.channel(FoxxGmaxEss.ChannelId.PCS_ACTIVE_POWER_SUMMARY).onUpdate(value -> this._setActivePower((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.PCS_REACTIVE_POWER_SUMMARY).onUpdate(value -> this._setReactivePower((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.TOTAL_SOC_SUMMARY).onUpdate(value -> this._setSoc((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.CELL_VOLTAGE_MAX_SUMMARY).onUpdate(value -> this._setMaxCellVoltage((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.CELL_VOLTAGE_MIN_SUMMARY).onUpdate(value -> this._setMinCellVoltage((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.MONOMER_TEMPERATURE_MAX).onUpdate(value -> this._setMaxCellTemperature((Integer) value.get()));
        this.channel(FoxxGmaxEss.ChannelId.MONOMER_TEMPERATURE_MIN).onUpdate(value -> this._setMinCellTemperature((Integer) value.get()));
    }


    // A fresh Context is built each cycle around this component. The state channel is only updated
    // when run returns normally; on a named exception the error is logged and the channel keeps
    // its previous value.
    private void handleStateMachine() {
        Context context = new Context(this);
        try {
            this.stateMachine.run(context);
            this._setStateMachine(this.stateMachine.getCurrentState());
        } catch (io.vellarel.common.exceptions.VellarelError.VellarelNamedException e) {
            logError(this.log, "State machine failed: " + e.getMessage());
        }
    }


    // Shows the state machine state, SoC, active power, grid mode readout and the three status
    // enums on one line.
    @Override
    public String debugLog() {
        return "State:" + this.stateMachine.getCurrentState()
                + "|SoC:" + this.getSoc().asString()
                + "|L:" + this.getActivePower().asString()
                + "|GridMode:" + this.getSystemGridModeReadoutChannel().value().asOptionString()
                + "|Status:" + this.getSystemStatus().getName()
                + "|Stack:" + this.getStackStatus().getName()
                + "|Cluster:" + this.getClusterStatus().getName();
    }

    // Energy is integrated before the state machine runs, and both happen only on the
    // before-process-image topic.
    @Override
    public void handleEvent(Event event) {
        // A disabled component neither counts energy nor advances the state machine.
        if (!this.isEnabled()) {
            return;
        }
        if (EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE.equals(event.getTopic())) {
            this.calculateEnergy();
            this.handleStateMachine();
        }
    }


    // power setting

    @Override
    public Power getPower() {
        // The volatile field is read into a local once, so the null check and the return see the
        // same reference even if the reference is unbound in between.
        var power = this.power;
        if (power == null) {
            // Callers such as applyPower fail here when no Power service is bound.
            throw new IllegalStateException("Power component is not available");
        }
        return power;
    }

    @Override
    public Timedata getTimedata() {
        // May return null when no Timedata service is bound.
        return this.timedata;
    }

    @Override
    public boolean isControlSourceRemote() {
        // Compares the value read back from holding register 0x0068, not the last value written.
        return this.getControlSourceReadout() == ControlSource.REMOTE;
    }

    @Override
    public void setRemoteControlSourceToRemote() throws io.vellarel.common.exceptions.VellarelError.VellarelNamedException {
        // Only queues the write to CONTROL_SOURCE_TARGET; isControlSourceRemote reports the change
        // once the readout task reads the register again.
        this.setControlSourceTarget(ControlSource.REMOTE);
    }

    // Each setpoint is first clamped by the power solver to this component's current min and max
    // for all phases. For example, a request of 150000 W with a max of 110000 W becomes 110000.
    @Override
    public void applyPower(int activePower, int reactivePower) throws io.vellarel.common.exceptions.VellarelError.VellarelNamedException {
        Power power = this.getPower();
        activePower = power.fitValueIntoMinMaxPower(this.id(), this, Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE, activePower);
        reactivePower = power.fitValueIntoMinMaxPower(this.id(), this, Phase.SingleOrAllPhase.ALL, Pwr.REACTIVE,
                reactivePower);
        // The clamped values are published to the debug channels so they can be compared with what
        // is written.
        ChannelUtils.setValue(this, ManagedSymmetricEss.ChannelId.DEBUG_SET_ACTIVE_POWER, activePower);
        ChannelUtils.setValue(this, ManagedSymmetricEss.ChannelId.DEBUG_SET_REACTIVE_POWER, reactivePower);

        // Sets the next write value only; the FC6 tasks for 0x0069 and 0x006A send it, scaled down
        // by one hundred.
        this.getTotalActivePowerCommandTargetChannel().setNextWriteValue(activePower);
        this.getTotalReactivePowerCommandTargetChannel().setNextWriteValue(reactivePower);

    }

    // Power is requested in steps of 100 W, which matches the x100 resolution of the command
    // registers, so no part of a setpoint is lost in the division.
    @Override
    public int getPowerPrecision() {
        return 100;
    }

    // Until the state machine is RUNNING, two EQUALS-zero constraints force both active and
    // reactive power to zero for all phases.
    @Override
    public io.vellarel.edge.ess.power.api.Constraint[] getStaticConstraints() throws io.vellarel.common.exceptions.VellarelError.VellarelNamedException {
        // disable power if not ready
        if (!this.isReadyForPower()) {
            return new Constraint[]{this.createPowerConstraint("Foxx ESS not running", Phase.SingleOrAllPhase.ALL,
                    Pwr.ACTIVE, Relationship.EQUALS, 0),
                    this.createPowerConstraint("Foxx ESS not running", Phase.SingleOrAllPhase.ALL,
                            Pwr.REACTIVE, Relationship.EQUALS, 0)};
        }

        // Once running, the interface's default constraints apply.
        return ManagedSymmetricEss.super.getStaticConstraints();
    }


    // Each field is read independently with FC4 from a start address 24 registers after the
    // previous one, BMS fields from 32000 and PCS fields from 31024; the reads can finish in any
    // order, and a failed read leaves only its own channel unset.
    public void readDeviceInfoOnce() {
        // BMS
        this.readOnceAscii(32000, this.getBmsDeviceSerialChannel());
        this.readOnceAscii(32024, this.getBmsPackSn1Channel());
        this.readOnceAscii(32048, this.getBmsPackSn2Channel());
        this.readOnceAscii(32072, this.getBmsPackSn3Channel());
        this.readOnceAscii(32096, this.getBmsPackSn4Channel());
        this.readOnceAscii(32120, this.getBmsSoftwareVersionChannel());
        this.readOnceAscii(32144, this.getBmsHardwareVersionChannel());
        this.readOnceAscii(32168, this.getBmsManufacturerChannel());
        this.readOnceAscii(32192, this.getBmsDateOfManufactureChannel());
        // PCS
        this.readOnceAscii(31024, this.getPcsSoftwareVersionChannel());
        this.readOnceAscii(31048, this.getPcsSystemIdChannel());
        this.readOnceAscii(31072, this.getPcsSystemModelChannel());
        this.readOnceAscii(31096, this.getPcsSystemVersionChannel());
        this.readOnceAscii(31120, this.getPcsCpldVersionChannel());
        this.readOnceAscii(31144, this.getPcsDsp1VersionChannel());
        this.readOnceAscii(31168, this.getPcsDevNameChannel());
    }

    // Returns a future that always completes normally, because failures are logged and turned into
    // null by the exceptionally step.
    private CompletableFuture<Void> readOnceAscii(int startAddress, StringReadChannel target) {
        // Every identity field spans 24 registers, which is 48 ASCII characters at two per
        // register.
        int foxxWordsPerField = 24;
        // retryOnNull makes the read repeat while the element yields null.
        return ModbusUtils.readElementOnce(ModbusUtils.FunctionCode.FC4, this.getModbusProtocol(), ModbusUtils::retryOnNull, new StringWordElement(startAddress, foxxWordsPerField).wordOrder(WordOrder.MSWLSW))
                .thenAccept(val -> {
                    // A null result becomes an empty string. Every space is removed, not only
                    // leading and trailing ones, so "AB 12 " becomes "AB12".
                    target.setNextValue((val == null) ? "" : val.replace(" ", "").trim());
                })
                .exceptionally(ex -> {
                    // The failure is logged with its start address to tell which field failed; the
                    // channel keeps whatever value it had.
                    logWarn(this.log, "readOnceAscii(" + startAddress + ") failed: " + ex.getMessage());
                    // Returning null lets the future complete normally instead of passing the
                    // exception on to callers.
                    return null;
                });
    }
}
