package io.vellarel.edge.common.channel;

import io.vellarel.common.types.OptionsEnum;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Doc of an integer channel whose values stand for {@link OptionsEnum} options.
 */
public class EnumDoc extends AbstractDoc<EnumDoc> {

	private final OptionsEnum[] options;

	public EnumDoc(OptionsEnum[] options) {
		super(VellarelType.INTEGER);
		this.options = options;
	}

	@Override
	protected EnumDoc self() {
		return this;
	}

	/**
	 * The option with the given value, or the undefined option where none has it.
	 */
	public OptionsEnum getOption(Integer value) {
		for (var option : this.options) {
			if (value != null && option.getValue() == value) {
				return option;
			}
		}
		return this.options.length > 0 ? this.options[0].getUndefined() : null;
	}

	@Override
	public Channel<?> createChannelInstance(VellarelComponent component, ChannelId channelId) {
		return this.isWritable() ? new EnumWriteChannel(component, channelId, this)
				: new EnumReadChannel(component, channelId, this);
	}
}
