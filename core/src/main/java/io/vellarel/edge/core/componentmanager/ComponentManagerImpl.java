/*
 * Keeps the running components findable by id for the rest of the program. A service tracker
 * records each registered component reference without getting the service. Each lookup first gets
 * every reference that has no component yet and adds the result to the list that getComponent and
 * getChannel search. The resolved map ties each reference to the component got for it, so that a
 * removal can drop that component from the list and release the service.
 */
package io.vellarel.edge.core.componentmanager;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.ChannelAddress;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.component.ComponentManager;
import io.vellarel.edge.common.component.VellarelComponent;

import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks the running components.
 */
@Component(name = "Core.ComponentManager", immediate = true)
public class ComponentManagerImpl implements ComponentManager {

	/**
	 * The list getComponent searches; it is copy-on-write so that a lookup can iterate it while
	 * the tracker thread removes an entry.
	 */
	private final List<VellarelComponent> components = new CopyOnWriteArrayList<>();
	/**
	 * Returned by getClock; the no-argument constructor passes the system clock, while the other
	 * constructor lets a caller pass any clock.
	 */
	private final Clock clock;

	public ComponentManagerImpl() {
		this(Clock.systemDefaultZone());
	}

	public ComponentManagerImpl(Clock clock) {
		this.clock = clock;
	}

	private BundleContext context;
	private ServiceTracker<VellarelComponent, ServiceReference<VellarelComponent>> tracker;
	/**
	 * Only resolveTracked fills this map, so a reference that was tracked but never looked up has
	 * no entry here, and its removal neither touches the list nor ungets a service.
	 */
	private final Map<ServiceReference<VellarelComponent>, VellarelComponent> resolved = new ConcurrentHashMap<>();

	/**
	 * Components are tracked, not referenced, and each is got when it is first looked up: they
	 * reference this service themselves, so getting them while this one activates would be
	 * circular.
	 */
	@Activate
	private void activate(BundleContext context) {
		this.context = context;
		this.tracker = new ServiceTracker<>(context, VellarelComponent.class, null) {
			@Override
			public ServiceReference<VellarelComponent> addingService(ServiceReference<VellarelComponent> reference) {
				// Returning the reference itself, instead of the service, keeps the tracker from
				// getting the component while it registers.
				return reference;
			}

			@Override
			public void removedService(ServiceReference<VellarelComponent> reference,
					ServiceReference<VellarelComponent> service) {
				// A null result means the reference was never resolved, so there is no component
				// to drop and no service to unget.
				var component = ComponentManagerImpl.this.resolved.remove(reference);
				if (component != null) {
					ComponentManagerImpl.this.removeComponent(component);
					context.ungetService(reference);
				}
			}
		};
		this.tracker.open();
	}

	@Deactivate
	private void deactivate() {
		this.tracker.close();
	}

	private void resolveTracked() {
		// The tracker is null before activate has run; the lookup then searches only what is
		// already in the list.
		if (this.tracker == null) {
			return;
		}
		for (var reference : this.tracker.getTracked().keySet()) {
			// computeIfAbsent on a ConcurrentHashMap gets each reference's service once, even when
			// two lookups race. When getService returns null, no mapping is stored, so the next
			// lookup tries that reference again.
			this.resolved.computeIfAbsent(reference, r -> {
				var component = this.context.getService(r);
				if (component != null) {
					this.addComponent(component);
				}
				return component;
			});
		}
	}

	protected void addComponent(VellarelComponent component) {
		this.components.add(component);
	}

	protected void removeComponent(VellarelComponent component) {
		this.components.remove(component);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends VellarelComponent> T getComponent(String componentId) throws VellarelNamedException {
		// Resolving first means that a component registered since the last lookup is found now.
		this.resolveTracked();
		for (var component : this.components) {
			// This is a linear search in which the first component with an equal id wins. A null
			// componentId never matches and ends in the exception.
			if (componentId != null && componentId.equals(component.id())) {
				return (T) component;
			}
		}
		throw new VellarelNamedException("Component [" + componentId + "] is not available");
	}

	@Override
	public Channel<?> getChannel(ChannelAddress address) throws VellarelNamedException {
		VellarelComponent component = this.getComponent(address.componentId());
		// A missing component has already thrown inside getComponent; this check covers a
		// component that exists but has no channel of that id.
		var channel = component._channel(address.channelId());
		if (channel == null) {
			throw new VellarelNamedException("Channel [" + address + "] is not available");
		}
		return channel;
	}

	@Override
	public Clock getClock() {
		return this.clock;
	}
}
