/*
 * Holds a component's channels by their UpperCamelCase id, along with its id and enabled flag. The
 * constructor creates every channel from its ChannelId's Doc before activate runs, so channels
 * exist while id is still null. activate and modified then set id and enabled from the
 * configuration. Lookups go through channel, which throws for an unknown id, or _channel, which
 * returns null.
 */
package io.vellarel.edge.common.component;

import io.vellarel.edge.common.channel.Channel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;

/**
 * Base of the components: creates the channels of the given ChannelIds and keeps id and enabled
 * from the configuration.
 */
public abstract class AbstractVellarelComponent implements VellarelComponent {

	/**
	 * LinkedHashMap keeps channels in creation order for channels(); a repeated id replaces the
	 * channel but keeps its first position.
	 */
	private final Map<String, Channel<?>> channels = new LinkedHashMap<>();
	private String id;
	private boolean enabled;

	protected AbstractVellarelComponent(io.vellarel.edge.common.channel.ChannelId[] firstInitialChannelIds,
			io.vellarel.edge.common.channel.ChannelId[]... furtherInitialChannelIds) {
		this.addChannels(firstInitialChannelIds);
		for (var channelIds : furtherInitialChannelIds) {
			this.addChannels(channelIds);
		}
	}

	private void addChannels(io.vellarel.edge.common.channel.ChannelId[] channelIds) {
		for (var channelId : channelIds) {
			// Keyed by id(), so ChannelIds from different enums with the same name map to one
			// entry, and the later one wins.
			this.channels.put(channelId.id(), channelId.doc().createChannelInstance(this, channelId));
		}
	}

	/**
	 * Adds a channel while the component runs, for one of the things it only knows then.
	 */
	protected Channel<?> addChannel(io.vellarel.edge.common.channel.ChannelId channelId) {
		var channel = channelId.doc().createChannelInstance(this, channelId);
		// Replaces any channel already under this id; code holding the old channel object still
		// sees that old object.
		this.channels.put(channelId.id(), channel);
		return channel;
	}

	protected void activate(ComponentContext context, String id, String alias, boolean enabled) {
		this.id = id;
		this.enabled = enabled;
	}

	protected void modified(ComponentContext context, String id, String alias, boolean enabled) {
		// Applies the new configuration exactly as activate does.
		this.activate(context, id, alias, enabled);
	}

	protected void deactivate() {
	}

	@Override
	public String id() {
		return this.id;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public Collection<Channel<?>> channels() {
		// Read-only view over the live map, so channels added later by addChannel appear in it.
		return Collections.unmodifiableCollection(this.channels.values());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Channel<?>> T channel(io.vellarel.edge.common.channel.ChannelId channelId) {
		var channel = this.channels.get(channelId.id());
		if (channel == null) {
			// Before activate has run, the message names the component as null.
			throw new IllegalArgumentException("Channel [" + channelId.id() + "] is not defined for [" + this.id + "]");
		}
		return (T) channel;
	}

	@Override
	public Channel<?> _channel(String channelId) {
		// Takes the id already in UpperCamelCase, e.g. SetupStandardControlSetpoint, and returns
		// null instead of throwing.
		return this.channels.get(channelId);
	}

	protected void logInfo(Logger log, String message) {
		log.info("[" + this.id + "] " + message);
	}

	protected void logWarn(Logger log, String message) {
		log.warn("[" + this.id + "] " + message);
	}

	protected void logError(Logger log, String message) {
		log.error("[" + this.id + "] " + message);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + this.id + "]";
	}
}
