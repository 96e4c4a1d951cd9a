package io.vellarel.edge.common.channel;

import io.vellarel.common.exceptions.VellarelError.VellarelNamedException;
import io.vellarel.common.types.OptionsEnum;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * An integer channel of options that takes values to write.
 */
public class EnumWriteChannel extends EnumReadChannel implements WriteChannel<Integer> {

	public EnumWriteChannel(VellarelComponent component, ChannelId channelId, EnumDoc doc) {
		super(component, channelId, doc);
	}

	/**
	 * Sets the option's value to be written next.
	 */
	public void setNextWriteValue(OptionsEnum value) throws VellarelNamedException {
		this.setNextWriteValue(value.getValue());
	}
}
