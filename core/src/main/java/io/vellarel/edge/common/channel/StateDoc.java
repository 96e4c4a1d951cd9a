package io.vellarel.edge.common.channel;

import io.vellarel.common.channel.Level;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.component.VellarelComponent;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Doc of a boolean state channel with a {@link Level}.
 */
public class StateDoc extends AbstractDoc<StateDoc> {

	public StateDoc(Level level) {
		super(VellarelType.BOOLEAN);
	}

	@Override
	protected StateDoc self() {
		return this;
	}

	/**
	 * Takes the text from the {@code translation.properties} of the given class's package; the key
	 * itself where there is none.
	 */
	public StateDoc translationKey(Class<?> clazz, String key) {
		try {
			var bundle = ResourceBundle.getBundle(clazz.getPackageName() + ".translation", Locale.ROOT,
					clazz.getClassLoader());
			return this.text(bundle.getString(key));
		} catch (MissingResourceException e) {
			return this.text(key);
		}
	}

	@Override
	public Channel<?> createChannelInstance(VellarelComponent component, ChannelId channelId) {
		return new StateChannel(component, channelId, this);
	}
}
