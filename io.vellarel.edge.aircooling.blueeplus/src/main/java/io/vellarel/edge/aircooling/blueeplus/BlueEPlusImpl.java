/*
 * Drives an air-cooling unit over a Modbus bridge as an OSGi component that is created once per
 * factory configuration. The constructor registers the channel ids; activate stores the config and
 * hands id, alias, enabled flag and unit id to the Modbus base class. defineModbusProtocol
 * overrides the base hook and reads the stored config to assemble the register map. The map always
 * contains one shared block of 44 doubleword settings at holding registers 0 to 87, written with
 * FC16 and read back with FC3. It then adds one set of 18 input-register status reads, and the
 * configured version decides which set.
 */
package io.vellarel.edge.aircooling.blueeplus;

import io.vellarel.common.referencetarget.GenerateTargetsFromReferences;
import io.vellarel.edge.bridge.modbus.api.AbstractVellarelModbusComponent;
import io.vellarel.edge.bridge.modbus.api.BridgeModbus;
import io.vellarel.edge.bridge.modbus.api.ElementToChannelConverter;
import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocol;
import io.vellarel.edge.bridge.modbus.api.ModbusProtocolBuilder;
import io.vellarel.edge.bridge.modbus.api.element.SignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.element.UnsignedDoublewordElement;
import io.vellarel.edge.bridge.modbus.api.task.FC16WriteRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC3ReadRegistersTask;
import io.vellarel.edge.bridge.modbus.api.task.FC4ReadInputRegistersTask;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.taskmanager.Priority;

import org.osgi.service.cm.ConfigurationAdmin;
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

/**
 * The factory designation allows several instances, each with its own Config, and REQUIRE means no
 * instance is created until a configuration exists.
 */
@Designate(ocd = Config.class, factory = true)
@Component(//
		name = "AirCooling.BlueEPlus", //
		immediate = true, //
		configurationPolicy = ConfigurationPolicy.REQUIRE //
)
@GenerateTargetsFromReferences("Modbus")
public class BlueEPlusImpl extends AbstractVellarelModbusComponent
		implements BlueEPlus, VellarelComponent, ModbusComponent {

	/**
	 * Null until activate runs, and read only by defineModbusProtocol, which dereferences it
	 * without a check.
	 */
	private Config config;

	/**
	 * A plain field reference uses the default static, mandatory binding, so the component cannot
	 * activate until a ConfigurationAdmin service is available.
	 */
	@Reference
	private ConfigurationAdmin cm;

	/**
	 * The target filter accepts only a bridge whose id matches the configured modbus id and whose
	 * enabled property is true. Because the binding is MANDATORY, the component stays inactive
	 * until such a bridge exists. STATIC means a change of bound bridge deactivates and
	 * reactivates the component, and GREEDY lets a better-ranked match trigger that rebinding.
	 */
	@Reference(policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.MANDATORY, target = "(&(id=${config.modbus_id})(enabled=true))")
	@Override
	protected void setModbus(BridgeModbus modbus) {
		// Only forwards to the base class, which keeps the bridge; the override exists to carry
		// the reference annotation above.
		super.setModbus(modbus);
	}

	/**
	 * Every BlueEPlus.ChannelId used in the mappings below must be one of the ids passed here,
	 * alongside the generic component and Modbus channel ids.
	 */
	public BlueEPlusImpl() {
		super(//
				VellarelComponent.ChannelId.values(), //
				ModbusComponent.ChannelId.values(), //
				BlueEPlus.ChannelId.values() //
		);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		// Assigned before super.activate, so that defineModbusProtocol finds a config if the base
		// activation calls it.
		this.config = config;
		// modbusUnitId becomes the Modbus unit (slave) id sent with every request of this
		// component's tasks.
		super.activate(context, config.id(), config.alias(), config.enabled(), config.modbusUnitId());
	}

	@Override
	@Deactivate
	protected void deactivate() {
		// Delegates teardown to the base class; this class holds no resources of its own to
		// release.
		super.deactivate();
	}

	@Override
	protected ModbusProtocol defineModbusProtocol() {
		// A switch expression over an enum with no default must be exhaustive, so adding a version
		// constant to Config fails compilation until a matching case is added here.
		return switch (this.config.version()) {
		// Kernel 4.19 units get the shared settings block plus the status reads at the lower
		// input-register addresses.
		case KERNEL_4_19 //
			-> ModbusProtocolBuilder.create(this) //
					.addProtocol(this.defaultProtocol()) //
					.addProtocol(this.kernel419Protocol()) //
					.build();
		// Kernel 6.6 units get the same settings block, with the status reads moved to the higher
		// addresses of kernel66Protocol.
		case KERNEL_6_6 //
			-> ModbusProtocolBuilder.create(this) //
					.addProtocol(this.defaultProtocol()) //
					.addProtocol(this.kernel66Protocol()) //
					.build();
		};
	}

	/**
	 * Builds the version-independent part of the map: 44 doubleword settings laid out without gaps
	 * from register 0. Each doubleword spans two registers, so addresses step by 2 from 0 to 86
	 * and the block ends at register 87. The six low warning and low alarm or fault limits at
	 * addresses 4, 6, 16, 18, 28 and 30 use signed elements so they can hold values below zero.
	 * Every other entry is unsigned. The four ambient alarm and warning limits and the four setup
	 * setpoint and threshold entries pass through SCALE_FACTOR_MINUS_2. All other entries are
	 * mapped without a converter.
	 */
	private ModbusProtocol defaultProtocol() {
		// The write task and the read task both start at 0 and list the same channels, elements
		// and converters in the same order. Any edit to one list has to be repeated in the other,
		// or a channel would be written to one register and read back from another. The read uses
		// Priority.LOW, so these settings are refreshed less eagerly than higher-priority tasks.
		return new ModbusProtocol(this, //
				new FC16WriteRegistersTask(0, //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_HIGH_FAULT,
								new UnsignedDoublewordElement(0)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_HIGH_WARNING,
								new UnsignedDoublewordElement(2)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_LOW_WARNING,
								new SignedDoublewordElement(4)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_LOW_FAULT,
								new SignedDoublewordElement(6)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_HYSTERESIS, new UnsignedDoublewordElement(8)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(10)), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_HIGH_ALARM, new UnsignedDoublewordElement(12),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_HIGH_WARNING, new UnsignedDoublewordElement(14),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_LOW_WARNING, new SignedDoublewordElement(16),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_LOW_ALARM, new SignedDoublewordElement(18),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_HYSTERESIS, new UnsignedDoublewordElement(20)), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(22)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_ALARM,
								new UnsignedDoublewordElement(24)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_WARNING,
								new UnsignedDoublewordElement(26)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_WARNING,
								new SignedDoublewordElement(28)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_ALARM,
								new SignedDoublewordElement(30)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_HYSTERESIS,
								new UnsignedDoublewordElement(32)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_CATEGORY,
								new UnsignedDoublewordElement(34)), //
						m(BlueEPlus.ChannelId.MONITORING_COOLING_CATEGORY, new UnsignedDoublewordElement(36)), //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_AIR_CIRCUIT_CATEGORY, new UnsignedDoublewordElement(38)), //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_AIR_CIRCUIT_CATEGORY, new UnsignedDoublewordElement(40)), //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_FAN_CATEGORY, new UnsignedDoublewordElement(42)), //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_FAN_CATEGORY, new UnsignedDoublewordElement(44)), //
						m(BlueEPlus.ChannelId.MONITORING_COMPRESSOR_CATEGORY, new UnsignedDoublewordElement(46)), //
						m(BlueEPlus.ChannelId.MONITORING_EEV_CATEGORY, new UnsignedDoublewordElement(48)), //
						m(BlueEPlus.ChannelId.MONITORING_FILTER_CATEGORY, new UnsignedDoublewordElement(50)), //
						m(BlueEPlus.ChannelId.MONITORING_DOOR_CATEGORY, new UnsignedDoublewordElement(52)), //
						m(BlueEPlus.ChannelId.MONITORING_ELECTRONICS_CATEGORY, new UnsignedDoublewordElement(54)), //
						m(BlueEPlus.ChannelId.MONITORING_CONDENSATE_CATEGORY, new UnsignedDoublewordElement(56)), //
						m(BlueEPlus.ChannelId.MONITORING_SYSTEM_MESSAGES_CATEGORY, new UnsignedDoublewordElement(58)), //
						m(BlueEPlus.ChannelId.SETUP_MODE, new UnsignedDoublewordElement(60)), //
						m(BlueEPlus.ChannelId.SETUP_ALARM_TOLERANCE_FILTER, new UnsignedDoublewordElement(62)), //
						m(BlueEPlus.ChannelId.SETUP_STANDARD_CONTROL_SETPOINT, new UnsignedDoublewordElement(64),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_STANDARD_CONTROL_ALARM_THRESHOLD,
								new UnsignedDoublewordElement(66), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_OUTLET_TEMPERATURE_SETPOINT, new UnsignedDoublewordElement(68),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_OUTLET_TEMPERATURE_ALARM_THRESHOLD,
								new UnsignedDoublewordElement(70), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_COMMAND, new UnsignedDoublewordElement(72)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_TIMEOUT, new UnsignedDoublewordElement(74)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_TIMEOUT_REQUIRED, new UnsignedDoublewordElement(76)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_CATEGORY, new UnsignedDoublewordElement(78)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_VALUE, new UnsignedDoublewordElement(80)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_TIMEOUT, new UnsignedDoublewordElement(82)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_TIMEOUT_REQUIRED, new UnsignedDoublewordElement(84)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(86))), //
				new FC3ReadRegistersTask(0, Priority.LOW, //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_HIGH_FAULT,
								new UnsignedDoublewordElement(0)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_HIGH_WARNING,
								new UnsignedDoublewordElement(2)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_LOW_WARNING,
								new SignedDoublewordElement(4)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_SET_PT_LOW_FAULT,
								new SignedDoublewordElement(6)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_HYSTERESIS, new UnsignedDoublewordElement(8)), //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(10)), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_HIGH_ALARM,
								new UnsignedDoublewordElement(12), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_HIGH_WARNING,
								new UnsignedDoublewordElement(14), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_LOW_WARNING, new SignedDoublewordElement(16),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_SET_PT_LOW_ALARM, new SignedDoublewordElement(18),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_HYSTERESIS, new UnsignedDoublewordElement(20)), //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(22)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_ALARM,
								new UnsignedDoublewordElement(24)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_HIGH_WARNING,
								new UnsignedDoublewordElement(26)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_WARNING,
								new SignedDoublewordElement(28)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_SET_PT_LOW_ALARM,
								new SignedDoublewordElement(30)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_HYSTERESIS,
								new UnsignedDoublewordElement(32)), //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_CATEGORY,
								new UnsignedDoublewordElement(34)), //
						m(BlueEPlus.ChannelId.MONITORING_COOLING_CATEGORY, new UnsignedDoublewordElement(36)), //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_AIR_CIRCUIT_CATEGORY,
								new UnsignedDoublewordElement(38)), //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_AIR_CIRCUIT_CATEGORY,
								new UnsignedDoublewordElement(40)), //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_FAN_CATEGORY, new UnsignedDoublewordElement(42)), //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_FAN_CATEGORY, new UnsignedDoublewordElement(44)), //
						m(BlueEPlus.ChannelId.MONITORING_COMPRESSOR_CATEGORY, new UnsignedDoublewordElement(46)), //
						m(BlueEPlus.ChannelId.MONITORING_EEV_CATEGORY, new UnsignedDoublewordElement(48)), //
						m(BlueEPlus.ChannelId.MONITORING_FILTER_CATEGORY, new UnsignedDoublewordElement(50)), //
						m(BlueEPlus.ChannelId.MONITORING_DOOR_CATEGORY, new UnsignedDoublewordElement(52)), //
						m(BlueEPlus.ChannelId.MONITORING_ELECTRONICS_CATEGORY, new UnsignedDoublewordElement(54)), //
						m(BlueEPlus.ChannelId.MONITORING_CONDENSATE_CATEGORY, new UnsignedDoublewordElement(56)), //
						m(BlueEPlus.ChannelId.MONITORING_SYSTEM_MESSAGES_CATEGORY, new UnsignedDoublewordElement(58)), //
						m(BlueEPlus.ChannelId.SETUP_MODE, new UnsignedDoublewordElement(60)), //
						m(BlueEPlus.ChannelId.SETUP_ALARM_TOLERANCE_FILTER, new UnsignedDoublewordElement(62)), //
						m(BlueEPlus.ChannelId.SETUP_STANDARD_CONTROL_SETPOINT, new UnsignedDoublewordElement(64),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_STANDARD_CONTROL_ALARM_THRESHOLD,
								new UnsignedDoublewordElement(66), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_OUTLET_TEMPERATURE_SETPOINT, new UnsignedDoublewordElement(68),
								ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.SETUP_OUTLET_TEMPERATURE_ALARM_THRESHOLD,
								new UnsignedDoublewordElement(70), ElementToChannelConverter.SCALE_FACTOR_MINUS_2), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_COMMAND, new UnsignedDoublewordElement(72)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_TIMEOUT, new UnsignedDoublewordElement(74)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_TIMEOUT_REQUIRED, new UnsignedDoublewordElement(76)), //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_CATEGORY, new UnsignedDoublewordElement(78)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_VALUE, new UnsignedDoublewordElement(80)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_TIMEOUT, new UnsignedDoublewordElement(82)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_TIMEOUT_REQUIRED, new UnsignedDoublewordElement(84)), //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_CATEGORY, new UnsignedDoublewordElement(86))) //
		);
	}

	/**
	 * Status reads for kernel 6.6 units: 18 separate FC4 tasks, each fetching one unsigned
	 * doubleword whose address equals the task's start address. The addresses are spaced unevenly;
	 * internal to ambient is 3167 - 3038 = 129, but filter to door is 4876 - 4805 = 71. Because of
	 * that spacing they are requested one by one, so the registers lying between them are never
	 * part of a request.
	 */
	private ModbusProtocol kernel66Protocol() {
		// When adding a status channel, give the task and its element the same start address. A
		// task that starts below its element's address would also cover registers that no channel
		// maps.
		return new ModbusProtocol(this, //
				new FC4ReadInputRegistersTask(3038, Priority.LOW, //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_STATUS, new UnsignedDoublewordElement(3038))), //
				new FC4ReadInputRegistersTask(3167, Priority.LOW, //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_STATUS, new UnsignedDoublewordElement(3167))), //
				new FC4ReadInputRegistersTask(3296, Priority.LOW, //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_STATUS,
								new UnsignedDoublewordElement(3296))), //
				new FC4ReadInputRegistersTask(3728, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_COOLING_STATUS, new UnsignedDoublewordElement(3728))), //
				new FC4ReadInputRegistersTask(3857, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_AIR_CIRCUIT_STATUS,
								new UnsignedDoublewordElement(3857))), //
				new FC4ReadInputRegistersTask(3986, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_AIR_CIRCUIT_STATUS,
								new UnsignedDoublewordElement(3986))),
				new FC4ReadInputRegistersTask(4173, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_FAN_STATUS, new UnsignedDoublewordElement(4173))), //
				new FC4ReadInputRegistersTask(4360, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_FAN_STATUS, new UnsignedDoublewordElement(4360))), //
				new FC4ReadInputRegistersTask(4547, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_COMPRESSOR_STATUS, new UnsignedDoublewordElement(4547))), //
				new FC4ReadInputRegistersTask(4734, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EEV_STATUS, new UnsignedDoublewordElement(4734))), //
				new FC4ReadInputRegistersTask(4805, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_FILTER_STATUS, new UnsignedDoublewordElement(4805))), //
				new FC4ReadInputRegistersTask(4876, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_DOOR_STATUS, new UnsignedDoublewordElement(4876))),
				new FC4ReadInputRegistersTask(4947, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_ELECTRONICS_STATUS, new UnsignedDoublewordElement(4947))),
				new FC4ReadInputRegistersTask(5018, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_CONDENSATE_STATUS, new UnsignedDoublewordElement(5018))),
				new FC4ReadInputRegistersTask(5089, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_SYSTEM_MESSAGES_STATUS, new UnsignedDoublewordElement(5089))),
				new FC4ReadInputRegistersTask(5624, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_ERROR_LIST_STATUS, new UnsignedDoublewordElement(5624))),
				new FC4ReadInputRegistersTask(5811, Priority.LOW, //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_STATUS, new UnsignedDoublewordElement(5811))),
				new FC4ReadInputRegistersTask(5882, Priority.LOW, //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_STATUS, new UnsignedDoublewordElement(5882))) //
		);
	}

	/**
	 * Status reads for kernel 4.19 units, covering the same 18 status channels as kernel66Protocol
	 * in the same order but at lower addresses. There is no fixed offset between the two layouts.
	 * Internal temperature moves from 396 to 3038, a difference of 2642, while ambient moves from
	 * 514 to 3167, a difference of 2653. Each address therefore has to be kept per version. A
	 * status channel added to only one of the two methods is polled only for units configured with
	 * that version.
	 */
	private ModbusProtocol kernel419Protocol() {
		// Like its kernel 6.6 counterpart, each task reads exactly one doubleword at its own start
		// address with Priority.LOW. Here the spacing runs from 67 registers, as between filter at
		// 2000 and door at 2067, up to 475, as between system messages at 2268 and the error list
		// at 2743.
		return new ModbusProtocol(this, //
				new FC4ReadInputRegistersTask(396, Priority.LOW, //
						m(BlueEPlus.ChannelId.INTERNAL_TEMPERATURE_STATUS, new UnsignedDoublewordElement(396))), //
				new FC4ReadInputRegistersTask(514, Priority.LOW, //
						m(BlueEPlus.ChannelId.AMBIENT_TEMPERATURE_STATUS, new UnsignedDoublewordElement(514))), //
				new FC4ReadInputRegistersTask(632, Priority.LOW, //
						m(BlueEPlus.ChannelId.EXTERNAL_TEMPERATURE_SENSOR_STATUS, new UnsignedDoublewordElement(632))), //
				new FC4ReadInputRegistersTask(1021, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_COOLING_STATUS, new UnsignedDoublewordElement(1021))), //
				new FC4ReadInputRegistersTask(1139, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_AIR_CIRCUIT_STATUS,
								new UnsignedDoublewordElement(1139))), //
				new FC4ReadInputRegistersTask(1257, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_AIR_CIRCUIT_STATUS,
								new UnsignedDoublewordElement(1257))),
				new FC4ReadInputRegistersTask(1426, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_INTERNAL_FAN_STATUS, new UnsignedDoublewordElement(1426))), //
				new FC4ReadInputRegistersTask(1595, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EXTERNAL_FAN_STATUS, new UnsignedDoublewordElement(1595))), //
				new FC4ReadInputRegistersTask(1764, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_COMPRESSOR_STATUS, new UnsignedDoublewordElement(1764))), //
				new FC4ReadInputRegistersTask(1933, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_EEV_STATUS, new UnsignedDoublewordElement(1933))), //
				new FC4ReadInputRegistersTask(2000, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_FILTER_STATUS, new UnsignedDoublewordElement(2000))), //
				new FC4ReadInputRegistersTask(2067, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_DOOR_STATUS, new UnsignedDoublewordElement(2067))),
				new FC4ReadInputRegistersTask(2134, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_ELECTRONICS_STATUS, new UnsignedDoublewordElement(2134))),
				new FC4ReadInputRegistersTask(2201, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_CONDENSATE_STATUS, new UnsignedDoublewordElement(2201))),
				new FC4ReadInputRegistersTask(2268, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_SYSTEM_MESSAGES_STATUS,
								new UnsignedDoublewordElement(2268))),
				new FC4ReadInputRegistersTask(2743, Priority.LOW, //
						m(BlueEPlus.ChannelId.MONITORING_ERROR_LIST_STATUS, new UnsignedDoublewordElement(2743))),
				new FC4ReadInputRegistersTask(2912, Priority.LOW, //
						m(BlueEPlus.ChannelId.REMOTE_DOOR_STATUS, new UnsignedDoublewordElement(2912))),
				new FC4ReadInputRegistersTask(2979, Priority.LOW, //
						m(BlueEPlus.ChannelId.REMOTE_TEMPERATURE_STATUS, new UnsignedDoublewordElement(2979))) //
		);
	}
}
