/*
 * A controller that logs one info line each time the cycle runs it, built from the debug log of
 * every bound component and the values of the configured extra channels. Components arrive through
 * a greedy dynamic multiple reference into a copy-on-write list. activate hands the id, alias and
 * enabled flag to the base class and keeps the extra addresses. run passes both to the static line
 * method, which needs no OSGi and can be called on its own.
 */
package io.vellarel.edge.core.debuglog;

import io.vellarel.edge.common.component.AbstractVellarelComponent;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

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

/**
 * Writes one line per cycle with {@code id[debugLog]} of each component that has a debug log.
 */
@Designate(ocd = Config.class, factory = true)
@Component(name = "Controller.Debug.Log", immediate = true, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class ControllerDebugLogImpl extends AbstractVellarelComponent implements Controller, VellarelComponent {

	private final Logger log = LoggerFactory.getLogger(ControllerDebugLogImpl.class);

	/**
	 * Holds every bound component, this controller included.
	 */
	private final List<VellarelComponent> components = new CopyOnWriteArrayList<>();

	/**
	 * The array is empty until activation, so a line built before activation has no extra
	 * channels.
	 */
	private String[] additionalChannels = {};

	public ControllerDebugLogImpl() {
		// Registers the channels of both natures; Controller's ChannelId enum has no constants, so
		// that nature adds none.
		super(VellarelComponent.ChannelId.values(), Controller.ChannelId.values());
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE, policyOption = ReferencePolicyOption.GREEDY)
	protected void addComponent(VellarelComponent component) {
		this.components.add(component);
	}

	protected void removeComponent(VellarelComponent component) {
		this.components.remove(component);
	}

	@Activate
	private void activate(ComponentContext context, Config config) {
		super.activate(context, config.id(), config.alias(), config.enabled());
		this.additionalChannels = config.additionalChannels();
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public void run() {
		this.log.info(line(this.components, this.additionalChannels));
	}

	/**
	 * {@code id[debugLog]} of each component with a debug log, in the order of their ids, then
	 * {@code componentId/ChannelId:value} of each additional channel.
	 */
	static String line(List<VellarelComponent> components, String... additionalChannels) {
		// Components without an id are skipped because Comparator.comparing throws on a null key.
		// Sorting by id keeps the order of entries the same from line to line.
		var line = components.stream() //
				.filter(c -> c.id() != null) //
				.sorted(Comparator.comparing(VellarelComponent::id)) //
				.map(c -> {
					var text = c.debugLog();
					// A component whose debugLog is null adds nothing; one with id ess0 and a
					// debug log of SoC:50 adds ess0[SoC:50].
					return text == null ? null : c.id() + "[" + text + "]";
				}) //
				.filter(Objects::nonNull) //
				.collect(Collectors.joining(" "));
		for (var address : additionalChannels) {
			// With a limit of 2, the split happens at the first '/' only. "meter0/ActivePower"
			// gives two parts, while "meter0" gives one part, which the length check rejects, so
			// its value is "?".
			var parts = address.split("/", 2);
			var value = components.stream() //
					.filter(c -> parts[0].equals(c.id()) && parts.length == 2) //
					.map(c -> c._channel(parts[1])) //
					.filter(Objects::nonNull) //
					.map(channel -> channel.value().asString()) //
					.findFirst() //
					.orElse("?");
			// The space is added only after existing text: with no debug logs and one address, the
			// line is "meter0/ActivePower:?" with no leading space.
			line += (line.isEmpty() ? "" : " ") + address + ":" + value;
		}
		return line;
	}
}
