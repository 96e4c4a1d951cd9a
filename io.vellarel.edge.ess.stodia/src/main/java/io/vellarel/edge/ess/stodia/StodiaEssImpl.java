/*
 * Presents a remote storage system, reached through a cycle-driven HTTP bridge, as a managed
 * symmetric ESS. On activation it gets a bridge from the factory and creates a cycle service on
 * it. When enabled, it also subscribes a reader worker to the energy monitor URL every cycle and,
 * unless read-only, creates a writer worker that shares the same cycle service. The power
 * framework calls applyPower, which only stores the active power target exposed by
 * getNextActivePowerTarget. Deactivation removes all cycle endpoints and returns the bridge to the
 * factory.
 */
package io.vellarel.edge.ess.stodia;

import io.vellarel.common.bridge.http.api.BridgeHttp;
import io.vellarel.common.bridge.http.api.BridgeHttpFactory;
import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.exceptions.VellarelError;
import io.vellarel.common.exceptions.VellarelRuntimeException;
import io.vellarel.edge.bridge.http.cycle.HttpBridgeCycleService;
import io.vellarel.edge.bridge.http.cycle.HttpBridgeCycleServiceDefinition;
import io.vellarel.edge.common.channel.ChannelUtils;
import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.modbusslave.ModbusSlave;
import io.vellarel.edge.common.modbusslave.ModbusSlaveTable;
import io.vellarel.edge.common.sum.GridMode;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.api.SymmetricEss;
import io.vellarel.edge.ess.power.api.Constraint;
import io.vellarel.edge.ess.power.api.Power;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;
import io.vellarel.edge.ess.stodia.jsonrpc.StodiaRequestClient;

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

@Designate(ocd = Config.class, factory = true)
@Component(//
        name = "Ess.Stodia", //
        immediate = true, //
        configurationPolicy = ConfigurationPolicy.REQUIRE//
)

@EventTopics({ //
        EdgeEventConstants.TOPIC_CYCLE_AFTER_PROCESS_IMAGE, //
        EdgeEventConstants.TOPIC_CYCLE_BEFORE_PROCESS_IMAGE //
})
public class StodiaEssImpl extends AbstractVellarelComponent
        implements StodiaEss, VellarelComponent, SymmetricEss, ManagedSymmetricEss, EventHandler, ModbusSlave {

	public final Logger log = LoggerFactory.getLogger(StodiaRequestClient.class);

	private StodiaEnergyMonitorReaderWorker reader = null;
	private StodiaRequestWriterWorker writer = null;

	// Returns the last active power passed to applyPower, or 0 if it has not been called since
	// construction.
	public int getNextActivePowerTarget() {
		return this.nextActivePowerTarget;
	}

	private BridgeHttp httpBridge;
	private HttpBridgeCycleService httpBridgeCycleService;

	private int nextActivePowerTarget;
	private Config config;

	// Dynamic, optional and greedy, so the service can be unbound or rebound at any time and the
	// field may be null; getPower checks for that.
	@Reference(policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY, cardinality = ReferenceCardinality.OPTIONAL)
	private volatile Power power;

	@Reference
	private BridgeHttpFactory httpBridgeFactory;

	@Reference
	private HttpBridgeCycleServiceDefinition httpBridgeCycleServiceDefinition;

	public StodiaEssImpl() {
		super(VellarelComponent.ChannelId.values(), StodiaEss.ChannelId.values(), SymmetricEss.ChannelId.values(),
				ManagedSymmetricEss.ChannelId.values());
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		// The config is stored before anything else, so getConfig already returns it when the
		// workers are built below.
		this.setConfig(config);
		super.activate(context, config.id(), config.alias(), config.enabled());

		this.httpBridge = this.httpBridgeFactory.get();

		// The cycle service is created even when the component is disabled, so deactivate always
		// has endpoints to clear.
		this.httpBridgeCycleService = this.httpBridge.createService(this.httpBridgeCycleServiceDefinition);

		// If enabled, create the reader and the writer worker && don't spam the REST-Api
		// as long as the component is not enabled
		if (config.enabled()) {
			this.reader = new StodiaEnergyMonitorReaderWorker(this, config);

			// The callback runs once per cycle with either a result or an error. Named exceptions
			// from the reader are only logged, so a bad response does not escape the callback.
			this.httpBridgeCycleService.subscribeJsonEveryCycle(config.energyMonitorUrl(), (result, error) -> {
				try {
					this.reader.handle(result, error);
				} catch (VellarelError.VellarelNamedException e) {
					this.log.error("REST-Api failed: " + e.getMessage());
				}
			});

			if (!config.isReadOnly()) {
				// The writer gets the same cycle service, so any endpoints it registers are also
				// cleared by removeAllCycleEndpoints in deactivate.
				this.writer = new StodiaRequestWriterWorker(this, config, this.httpBridgeCycleService);
			}
		}

		// Grid mode is set to on-grid once at activation, whether or not the component is enabled,
		// and is not changed anywhere in this class.
		ChannelUtils.setValue(this, SymmetricEss.ChannelId.GRID_MODE, GridMode.ON_GRID);

	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();

		// Each resource is cleared and nulled separately, so deactivate does no second cleanup if
		// it runs again.
		if (this.httpBridgeCycleService != null) {
			this.httpBridgeCycleService.removeAllCycleEndpoints();
			this.httpBridgeCycleService = null;
		}

		if (this.httpBridge != null) {
			this.httpBridgeFactory.unget(this.httpBridge);
			this.httpBridge = null;
		}

	}

	@Override
	public void handleEvent(Event event) {
		if (!this.isEnabled()) {
			return;
		}
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Config getConfig() {
		return this.config;
	}

	@Override
	public String debugLog() {
		// The allowed charge power is printed without its unit and the allowed discharge power
		// with its unit, separated by ";".
		return "SoC:" + this.getSoc().asString() + "|L:" + this.getActivePower().asString() //
				+ "|Allowed:"
				+ this.channel(ManagedSymmetricEss.ChannelId.ALLOWED_CHARGE_POWER).value().asStringWithoutUnit() + ";"
				+ this.channel(ManagedSymmetricEss.ChannelId.ALLOWED_DISCHARGE_POWER).value().asString() //
				+ "|" + this.getGridModeChannel().value().asOptionString();
	}

	@Override
	public Power getPower() {
		// Reads the volatile field once, so the null check and the return use the same reference
		// even if the service is unbound in between.
		var power = this.power;
		if (power == null) {
			throw new VellarelRuntimeException("Ess.Power is not yet available");
		}
		return power;
	}

	@Override
	public void applyPower(int activePower, int reactivePower) throws VellarelError.VellarelNamedException {
		// Only the active power is kept; reactive power is ignored, and nothing is sent to the
		// device here.
		this.nextActivePowerTarget = activePower;
	}

	@Override
	public Constraint[] getStaticConstraints() throws VellarelError.VellarelNamedException {
		// Builds a symmetric bound on active power: with a limit of 5000, the two constraints give
		// -5000 <= P <= 5000.
		var maxPowerLimit = this.getConfig().MaxPowerLimit();

		return new Constraint[] {
				this.createPowerConstraint("Max Power Limit (P +)", Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE,
						Relationship.LESS_OR_EQUALS, maxPowerLimit),
				this.createPowerConstraint("Max Power Limit (P -)", Phase.SingleOrAllPhase.ALL, Pwr.ACTIVE,
						Relationship.GREATER_OR_EQUALS, -maxPowerLimit) };
	}

	@Override
	public int getPowerPrecision() {
		return 100;
	}

	@Override
	public ModbusSlaveTable getModbusSlaveTable(AccessMode accessMode) {
		// Only the three shared nature tables are combined, so channels defined by StodiaEss
		// itself get no Modbus registers.
		return new ModbusSlaveTable(
				VellarelComponent.getModbusSlaveNatureTable(accessMode),
				SymmetricEss.getModbusSlaveNatureTable(accessMode),
				ManagedSymmetricEss.getModbusSlaveNatureTable(accessMode)
				);
	}

}
