/*
 * Doc for channels of a plain VellarelType, with the type fixed at construction.
 * createChannelInstance reads the type and the writable flag at the moment it is called, so the
 * channel class depends on how the doc was set up before its ChannelId creates the channel.
 */
package io.vellarel.edge.common.channel;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Doc of a channel holding a value of a {@link VellarelType}.
 */
public class TypeDoc extends AbstractDoc<TypeDoc> {

	public TypeDoc(VellarelType type) {
		super(type);
	}

	@Override
	protected TypeDoc self() {
		return this;
	}

	@Override
	public Channel<?> createChannelInstance(VellarelComponent component, ChannelId channelId) {
		// When the doc is writable, each case gives the Write subclass, which adds WriteChannel;
		// otherwise it gives the read-only class. For example, a writable INTEGER doc yields
		// IntegerWriteChannel.
		var writable = this.isWritable();
		// The switch expression has no default, so it compiles only while every VellarelType
		// constant has a case here.
		return switch (this.getType()) {
		case BOOLEAN -> writable ? new BooleanWriteChannel(component, channelId, this)
				: new BooleanReadChannel(component, channelId, this);
		case SHORT -> writable ? new ShortWriteChannel(component, channelId, this)
				: new ShortReadChannel(component, channelId, this);
		case INTEGER -> writable ? new IntegerWriteChannel(component, channelId, this)
				: new IntegerReadChannel(component, channelId, this);
		case LONG -> writable ? new LongWriteChannel(component, channelId, this)
				: new LongReadChannel(component, channelId, this);
		case FLOAT -> writable ? new FloatWriteChannel(component, channelId, this)
				: new FloatReadChannel(component, channelId, this);
		case DOUBLE -> writable ? new DoubleWriteChannel(component, channelId, this)
				: new DoubleReadChannel(component, channelId, this);
		case STRING -> writable ? new StringWriteChannel(component, channelId, this)
				: new StringReadChannel(component, channelId, this);
		};
	}
}
