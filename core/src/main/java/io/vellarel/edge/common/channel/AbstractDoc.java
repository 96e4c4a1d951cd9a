package io.vellarel.edge.common.channel;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.PersistencePriority;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The builder part that all Docs share.
 *
 * @param <SELF> the concrete Doc, returned by every builder method
 */
public abstract class AbstractDoc<SELF extends AbstractDoc<SELF>> implements Doc {

	/**
	 * Called when a value is written to a channel, with its component and the value.
	 */
	@FunctionalInterface
	public interface OnChannelSetNextWrite {
		void accept(VellarelComponent component, Object value) throws VellarelNamedException;
	}

	private final VellarelType type;
	private AccessMode accessMode = AccessMode.READ_ONLY;
	private Unit unit = Unit.NONE;
	private final List<Consumer<Channel<?>>> onInitCallbacks = new ArrayList<>();
	private final List<OnChannelSetNextWrite> onChannelSetNextWriteCallbacks = new ArrayList<>();

	protected AbstractDoc(VellarelType type) {
		this.type = type;
	}

	protected abstract SELF self();

	public SELF accessMode(AccessMode accessMode) {
		this.accessMode = accessMode;
		return this.self();
	}

	public SELF unit(Unit unit) {
		this.unit = unit;
		return this.self();
	}

	public SELF text(String text) {
		return this.self();
	}

	public SELF persistencePriority(PersistencePriority persistencePriority) {
		return this.self();
	}

	/**
	 * Called with each channel created from this Doc, once, when it is created.
	 */
	public SELF onInit(Consumer<Channel<?>> callback) {
		this.onInitCallbacks.add(callback);
		return this.self();
	}

	/**
	 * Called with the component and the value whenever a value is written to the channel.
	 */
	public SELF onChannelSetNextWrite(OnChannelSetNextWrite callback) {
		this.onChannelSetNextWriteCallbacks.add(callback);
		return this.self();
	}

	@Override
	public VellarelType getType() {
		return this.type;
	}

	@Override
	public Unit getUnit() {
		return this.unit;
	}

	protected boolean isWritable() {
		return this.accessMode != AccessMode.READ_ONLY;
	}

	List<Consumer<Channel<?>>> getOnInitCallbacks() {
		return this.onInitCallbacks;
	}

	List<OnChannelSetNextWrite> getOnChannelSetNextWriteCallbacks() {
		return this.onChannelSetNextWriteCallbacks;
	}
}
