package io.vellarel.edge.ess.power;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.api.ManagedSymmetricEss;
import io.vellarel.edge.ess.power.api.Constraint;
import io.vellarel.edge.ess.power.api.Power;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.event.propertytypes.EventTopics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's {@link Power}: per ESS, the range for its power is what its allowed charge and
 * discharge power, its max apparent power, its static constraints and the constraints added in
 * this cycle leave. After the controllers each ESS gets the value of that range closest to 0,
 * rounded to its precision; the added constraints then end.
 */
@Component(name = "Ess.Power", immediate = true, service = { Power.class, EventHandler.class })
@EventTopics(EdgeEventConstants.TOPIC_CYCLE_AFTER_CONTROLLERS)
public class PowerImpl implements Power, EventHandler {

	private final Logger log = LoggerFactory.getLogger(PowerImpl.class);

	private final List<ServiceReference<ManagedSymmetricEss>> esss = new CopyOnWriteArrayList<>();
	private final Map<String, List<Constraint>> addedConstraints = new HashMap<>();
	private ComponentContext context;

	@Activate
	private void activate(ComponentContext context) {
		this.context = context;
	}

	/**
	 * Each ESS is bound by its reference and looked up in the cycle: an ESS references this service,
	 * so getting it while either of them activates would be circular, and SCR would miss it for good.
	 */
	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
	protected void addEss(ServiceReference<ManagedSymmetricEss> reference) {
		this.esss.add(reference);
	}

	protected synchronized void removeEss(ServiceReference<ManagedSymmetricEss> reference) {
		this.esss.remove(reference);
		this.addedConstraints.remove(reference.getProperty("id"));
	}

	@Override
	public Constraint createSimpleConstraint(ManagedSymmetricEss ess, String description,
			Phase.SingleOrAllPhase phase, Pwr pwr, Relationship relationship, double value) {
		return new Constraint(ess, description, phase, pwr, relationship, value);
	}

	@Override
	public synchronized void addConstraintAndValidate(Constraint constraint) throws VellarelNamedException {
		var ess = constraint.getEss();
		var constraints = this.constraintsOf(ess);
		constraints.add(constraint);
		if (range(ess, constraint.getPwr(), constraints) == null) {
			throw new VellarelNamedException(
					"Constraint " + constraint + " on [" + ess.id() + "] cannot hold with the others");
		}
		this.addedConstraints.computeIfAbsent(ess.id(), id -> new ArrayList<>()).add(constraint);
	}

	@Override
	public synchronized int getMinPower(ManagedSymmetricEss ess, Phase.SingleOrAllPhase phase, Pwr pwr) {
		var range = this.rangeOf(ess, pwr);
		return range == null ? 0 : (int) Math.ceil(range[0]);
	}

	@Override
	public synchronized int getMaxPower(ManagedSymmetricEss ess, Phase.SingleOrAllPhase phase, Pwr pwr) {
		var range = this.rangeOf(ess, pwr);
		return range == null ? 0 : (int) Math.floor(range[1]);
	}

	@Override
	public synchronized int fitValueIntoMinMaxPower(String componentId, ManagedSymmetricEss ess,
			Phase.SingleOrAllPhase phase, Pwr pwr, int value) {
		var range = this.rangeOf(ess, pwr);
		return range == null ? 0 : Math.max((int) Math.ceil(range[0]), Math.min((int) Math.floor(range[1]), value));
	}

	@Override
	public synchronized void handleEvent(Event event) {
		if (!EdgeEventConstants.TOPIC_CYCLE_AFTER_CONTROLLERS.equals(event.getTopic())) {
			return;
		}
		for (var reference : this.esss) {
			ManagedSymmetricEss ess = this.context.locateService("Ess", reference);
			if (ess == null || !ess.isEnabled()) {
				continue;
			}
			var active = resolve(this.rangeOf(ess, Pwr.ACTIVE), ess.getPowerPrecision());
			var reactive = resolve(this.rangeOf(ess, Pwr.REACTIVE), ess.getPowerPrecision());
			// The ESS fits its set points into min/max in applyPower: with the added constraints
			// gone, the rounded values fit.
			this.addedConstraints.remove(ess.id());
			try {
				ess.applyPower(active, reactive);
			} catch (VellarelNamedException | RuntimeException e) {
				this.log.warn("Applying power to [" + ess.id() + "] failed: " + e.getMessage());
			}
		}
		this.addedConstraints.clear();
	}

	private List<Constraint> constraintsOf(ManagedSymmetricEss ess) throws VellarelNamedException {
		var result = new ArrayList<Constraint>(List.of(ess.getStaticConstraints()));
		result.addAll(this.addedConstraints.getOrDefault(ess.id(), List.of()));
		return result;
	}

	/**
	 * The range for the ESS's power, null if nothing can hold; an ESS whose static constraints fail
	 * gets none.
	 */
	private double[] rangeOf(ManagedSymmetricEss ess, Pwr pwr) {
		try {
			return range(ess, pwr, this.constraintsOf(ess));
		} catch (VellarelNamedException | RuntimeException e) {
			this.log.warn("Constraints of [" + ess.id() + "] are not available: " + e.getMessage());
			return null;
		}
	}

	/**
	 * [min, max] that the ESS's limits (undefined: 0) and the constraints leave, null if they
	 * cannot all hold.
	 */
	private static double[] range(ManagedSymmetricEss ess, Pwr pwr, List<Constraint> constraints) {
		double apparent = ess.getMaxApparentPower().orElse(0);
		double min = -apparent;
		double max = apparent;
		if (pwr == Pwr.ACTIVE) {
			min = Math.max(min, ess.getAllowedChargePower().orElse(0));
			max = Math.min(max, ess.getAllowedDischargePower().orElse(0));
		}
		for (var constraint : constraints) {
			if (constraint.getPwr() != pwr) {
				continue;
			}
			var value = constraint.getValue();
			switch (constraint.getRelationship()) {
			case EQUALS -> {
				min = Math.max(min, value);
				max = Math.min(max, value);
			}
			case LESS_OR_EQUALS -> max = Math.min(max, value);
			case GREATER_OR_EQUALS -> min = Math.max(min, value);
			}
		}
		return min <= max ? new double[] { min, max } : null;
	}

	/**
	 * The value of the range closest to 0, rounded to the precision: to the nearer step that lies
	 * in the range, else to the nearer step.
	 */
	private static int resolve(double[] range, int precision) {
		if (range == null) {
			return 0;
		}
		var value = Math.max(range[0], Math.min(range[1], 0));
		if (precision <= 1) {
			return (int) Math.round(value);
		}
		var down = Math.floor(value / precision) * precision;
		var up = down + precision;
		var nearer = value - down < up - value ? down : up;
		var other = nearer == down ? up : down;
		if ((nearer < range[0] || nearer > range[1]) && other >= range[0] && other <= range[1]) {
			return (int) other;
		}
		return (int) nearer;
	}
}
