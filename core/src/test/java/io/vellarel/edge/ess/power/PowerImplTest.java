/*
 * Tests PowerImpl with one DummyManagedSymmetricEss at precision 100. It checks the minimum and
 * maximum power taken from the ESS limits and from added constraints. It checks that constraints
 * which cannot hold together with earlier ones are refused. It checks that the set point applied
 * after the cycle event lies in the range, as close to zero as possible and rounded to the
 * precision.
 */
package io.vellarel.edge.ess.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.edge.common.event.EdgeEventConstants;
import io.vellarel.edge.common.test.ComponentTest;
import io.vellarel.edge.common.test.DummyManagedSymmetricEss;
import io.vellarel.edge.common.type.Phase;
import io.vellarel.edge.ess.power.api.Pwr;
import io.vellarel.edge.ess.power.api.Relationship;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;

public class PowerImplTest {

	private static final Pwr P = Pwr.ACTIVE;
	private static final Phase.SingleOrAllPhase ALL = Phase.SingleOrAllPhase.ALL;

	/**
	 * The same PowerImpl is shared by every ESS that ess() registers within one test.
	 */
	private final PowerImpl power = new PowerImpl();

	private DummyManagedSymmetricEss ess(Integer charge, Integer discharge, Integer apparent) throws Exception {
		var ess = new DummyManagedSymmetricEss("ess0", this.power, 100, charge, discharge, apparent);
		new ComponentTest(this.power).addReference("addEss", ess).activate(Map.of());
		return ess;
	}

	private void add(DummyManagedSymmetricEss ess, Pwr pwr, Relationship relationship, int value)
			throws VellarelNamedException {
		ess.addPowerConstraintAndValidate("test", ALL, pwr, relationship, value);
	}

	/**
	 * This event makes PowerImpl solve and apply the set points. Constraints added before it are
	 * dropped afterwards.
	 */
	private void cycle() {
		this.power.handleEvent(new Event(EdgeEventConstants.TOPIC_CYCLE_AFTER_CONTROLLERS, Map.of()));
	}

	@Test
	public void boundsComeFromLimitsAndConstraints() throws Exception {
		// Active power ranges from -5000 to 6000: the apparent limit of 6000 is below the
		// discharge limit of 8000, so it wins. Reactive power is bounded by ±6000, and a request
		// of 9000 is fitted down to 6000.
		var ess = this.ess(-5000, 8000, 6000);
		assertEquals(-5000, this.power.getMinPower(ess, ALL, P));
		assertEquals(6000, this.power.getMaxPower(ess, ALL, P));
		assertEquals(-6000, this.power.getMinPower(ess, ALL, Pwr.REACTIVE));
		assertEquals(6000, this.power.fitValueIntoMinMaxPower("ess0", ess, ALL, P, 9000));

		this.add(ess, P, Relationship.LESS_OR_EQUALS, 2000);
		this.add(ess, P, Relationship.GREATER_OR_EQUALS, 1000);
		assertEquals(2000, this.power.getMaxPower(ess, ALL, P));
		this.cycle();
		// closest to 0 within the range; the added constraints end with the cycle
		assertEquals(1000, ess.activePower);
		assertEquals(0, ess.reactivePower);
		assertEquals(6000, this.power.getMaxPower(ess, ALL, P));

		// undefined limits allow no power
		var unknown = this.ess(null, null, null);
		assertEquals(0, this.power.getMinPower(unknown, ALL, P));
		assertEquals(0, this.power.getMaxPower(unknown, ALL, P));
	}

	@Test
	public void refusesWhatCannotHold() throws Exception {
		// Once active power must equal 3000, another EQUALS or a bound of at most 2000 contradicts
		// it. These are refused and leave 3000 in force.
		var ess = this.ess(-5000, 8000, 10000);
		this.add(ess, P, Relationship.EQUALS, 3000);
		assertThrows(VellarelNamedException.class, () -> this.add(ess, P, Relationship.EQUALS, 4000));
		assertThrows(VellarelNamedException.class, () -> this.add(ess, P, Relationship.LESS_OR_EQUALS, 2000));
		this.cycle();
		assertEquals(3000, ess.activePower);

		// The maximum here is 8000, the smaller of discharge 8000 and apparent 10000, so at least
		// 9000 cannot hold. The earlier cycle dropped the 3000, so nothing is applied and the next
		// cycle gives 0.
		assertThrows(VellarelNamedException.class, () -> this.add(ess, P, Relationship.GREATER_OR_EQUALS, 9000));
		this.cycle();
		assertEquals(0, ess.activePower);
	}

	@Test
	public void roundsToThePrecisionWithinTheRange() throws Exception {
		var ess = this.ess(-50000, 50000, 50000);
		// -1234 rounds to -1200, the nearer multiple of 100. -5050 lies halfway between -5000 and
		// -5100 and becomes -5000, the one nearer zero.
		int[][] cases = { // EQUALS value, applied
				{ -1234, -1200 }, { -5050, -5000 } };
		for (var c : cases) {
			this.add(ess, P, Relationship.EQUALS, c[0]);
			this.cycle();
			assertEquals(c[1], ess.activePower);
		}
		// the nearer step 1200 lies outside [1240, 1390]: the other one is taken
		this.add(ess, P, Relationship.GREATER_OR_EQUALS, 1240);
		this.add(ess, P, Relationship.LESS_OR_EQUALS, 1390);
		this.cycle();
		assertEquals(1300, ess.activePower);
	}
}
