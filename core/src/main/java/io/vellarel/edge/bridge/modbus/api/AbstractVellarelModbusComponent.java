package io.vellarel.edge.bridge.modbus.api;

import io.vellarel.edge.bridge.modbus.api.element.AbstractModbusElement;
import io.vellarel.edge.common.component.AbstractVellarelComponent;

import org.osgi.service.component.ComponentContext;

/**
 * Base of the Modbus device components: defines the component's protocol on activation and
 * registers it with the bridge, whose bind method {@link #setModbus} the subclass annotates.
 */
public abstract class AbstractVellarelModbusComponent extends AbstractVellarelComponent implements ModbusComponent {

	private volatile BridgeModbus modbus;
	private int unitId;
	private ModbusProtocol protocol;

	protected AbstractVellarelModbusComponent(io.vellarel.edge.common.channel.ChannelId[] firstInitialChannelIds,
			io.vellarel.edge.common.channel.ChannelId[]... furtherInitialChannelIds) {
		super(firstInitialChannelIds, furtherInitialChannelIds);
	}

	protected void setModbus(BridgeModbus modbus) {
		this.modbus = modbus;
	}

	/**
	 * Defines the protocol and registers it with the bridge.
	 *
	 * @param unitId the device's Modbus unit id
	 */
	protected void activate(ComponentContext context, String id, String alias, boolean enabled, int unitId) {
		super.activate(context, id, alias, enabled);
		this.unitId = unitId;
		this.protocol = this.defineModbusProtocol();
		if (this.modbus != null) {
			this.modbus.addProtocol(id, this.protocol);
		}
	}

	@Override
	protected void deactivate() {
		if (this.modbus != null) {
			this.modbus.removeProtocol(this.id());
		}
		super.deactivate();
	}

	/**
	 * The tasks that the bridge executes for this component; called on activation.
	 */
	protected abstract ModbusProtocol defineModbusProtocol();

	public ModbusProtocol getModbusProtocol() {
		return this.protocol;
	}

	public int getUnitId() {
		return this.unitId;
	}

	@Override
	public void retryModbusCommunication() {
		if (this.modbus != null) {
			this.modbus.retryModbusCommunication(this.id());
		}
	}

	/**
	 * Maps the element's value to the channel as it is.
	 */
	protected <E extends AbstractModbusElement<?, ?>> E m(io.vellarel.edge.common.channel.ChannelId channelId,
			E element) {
		return this.m(channelId, element, ElementToChannelConverter.DIRECT_1_TO_1);
	}

	/**
	 * Maps the element's value to the channel through the converter.
	 */
	protected <E extends AbstractModbusElement<?, ?>> E m(io.vellarel.edge.common.channel.ChannelId channelId,
			E element, ElementToChannelConverter converter) {
		element.addMapping(this.channel(channelId), converter);
		return element;
	}

	/**
	 * Maps the element's value to several channels: {@code m(element).m(a, c1).m(b, c2).build()}.
	 */
	protected <E extends AbstractModbusElement<?, ?>> ChannelMapper<E> m(E element) {
		return new ChannelMapper<>(element);
	}

	/**
	 * Builds the mappings of one element to several channels.
	 *
	 * @param <E> the element
	 */
	public class ChannelMapper<E extends AbstractModbusElement<?, ?>> {

		private final E element;

		private ChannelMapper(E element) {
			this.element = element;
		}

		public ChannelMapper<E> m(io.vellarel.edge.common.channel.ChannelId channelId,
				ElementToChannelConverter converter) {
			AbstractVellarelModbusComponent.this.m(channelId, this.element, converter);
			return this;
		}

		public E build() {
			return this.element;
		}
	}
}
