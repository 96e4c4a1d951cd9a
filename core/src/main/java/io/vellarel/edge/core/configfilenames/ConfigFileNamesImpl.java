package io.vellarel.edge.core.configfilenames;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.cm.ConfigurationEvent;
import org.osgi.service.cm.ConfigurationListener;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets a configuration file name a factory pid that contains '-' (e.g.
 * {@code PV-Inverter.GoodWe.HT-Series}): FileInstall takes a file name up to its first '-' as the
 * factory pid, so {@code PV-Inverter.GoodWe.HT-Series-pvInverter0.config} becomes the factory
 * configuration {@code PV~Inverter.GoodWe.HT-Series-pvInverter0}, which no component has. For such a
 * configuration whose {@code <factory pid>-<name>} starts with the name of a component and '-', this
 * keeps the factory configuration {@code <component name>~<rest>} with the same attributes: it is
 * created and updated with it and deleted with it.
 */
@Component(name = "Core.ConfigFileNames", immediate = true)
public class ConfigFileNamesImpl implements ConfigurationListener {

	private static final Set<String> NOT_COPIED = Set.of(Constants.SERVICE_PID,
			ConfigurationAdmin.SERVICE_FACTORYPID, "felix.fileinstall.filename");

	private final Logger log = LoggerFactory.getLogger(ConfigFileNamesImpl.class);

	private final BundleListener bundleListener = event -> {
		if (event.getType() == BundleEvent.STARTED) {
			this.updateAll();
		}
	};

	@Reference
	private ConfigurationAdmin cm;

	@Reference
	private ServiceComponentRuntime scr;

	@Activate
	private void activate(BundleContext context) {
		context.addBundleListener(this.bundleListener);
		this.updateAll();
	}

	@Deactivate
	private void deactivate(BundleContext context) {
		context.removeBundleListener(this.bundleListener);
	}

	@Override
	public void configurationEvent(ConfigurationEvent event) {
		if (event.getFactoryPid() == null) {
			return;
		}
		try {
			if (event.getType() == ConfigurationEvent.CM_UPDATED) {
				this.update(this.cm.getConfiguration(event.getPid(), "?"));
			} else if (event.getType() == ConfigurationEvent.CM_DELETED) {
				var pid = this.componentPid(event.getFactoryPid(), event.getPid());
				var configurations = pid == null ? null
						: this.cm.listConfigurations("(" + Constants.SERVICE_PID + "=" + pid + ")");
				for (var configuration : configurations == null ? new Configuration[0] : configurations) {
					configuration.delete();
				}
			}
		} catch (IOException | InvalidSyntaxException | IllegalStateException e) {
			this.log.warn("Unable to follow configuration [" + event.getPid() + "]: " + e.getMessage());
		}
	}

	private synchronized void updateAll() {
		try {
			var configurations = this.cm.listConfigurations("(" + ConfigurationAdmin.SERVICE_FACTORYPID + "=*)");
			for (var configuration : configurations == null ? new Configuration[0] : configurations) {
				this.update(configuration);
			}
		} catch (IOException | InvalidSyntaxException | IllegalStateException e) {
			this.log.warn("Unable to follow configurations: " + e.getMessage());
		}
	}

	/**
	 * Creates or updates the component's configuration for a configuration named at the wrong '-'.
	 */
	private synchronized void update(Configuration configuration) throws IOException {
		var properties = configuration.getProperties();
		var pid = configuration.getFactoryPid() == null || properties == null ? null
				: this.componentPid(configuration.getFactoryPid(), configuration.getPid());
		if (pid == null) {
			return;
		}
		var separator = pid.indexOf('~');
		var target = this.cm.getFactoryConfiguration(pid.substring(0, separator), pid.substring(separator + 1), "?");
		var targetProperties = target.getProperties();
		var copy = new Hashtable<String, Object>();
		var changed = false;
		for (var key : Collections.list(properties.keys())) {
			if (!NOT_COPIED.contains(key)) {
				copy.put(key, properties.get(key));
				changed |= targetProperties == null
						|| !Objects.deepEquals(properties.get(key), targetProperties.get(key));
			}
		}
		if (changed) {
			if (targetProperties != null) {
				// attributes set by others (e.g. reference targets) stay
				Collections.list(targetProperties.keys()).stream().filter(key -> !copy.containsKey(key)
						&& !NOT_COPIED.contains(key)).forEach(key -> copy.put(key, targetProperties.get(key)));
			}
			target.update(copy);
			this.log.info("[" + configuration.getPid() + "] is the configuration [" + pid + "]");
		}
	}

	/**
	 * {@code <component name>~<rest>} if {@code <factory pid>-<name>} starts with the name of a
	 * component other than the factory pid and '-'; else null.
	 */
	private String componentPid(String factoryPid, String pid) {
		var full = factoryPid + "-" + pid.substring(pid.indexOf('~') + 1);
		return this.scr.getComponentDescriptionDTOs().stream() //
				.map(description -> description.name) //
				.filter(name -> !name.equals(factoryPid) && full.startsWith(name + "-")) //
				.findFirst() //
				.map(name -> name + "~" + full.substring(name.length() + 1)) //
				.orElse(null);
	}
}
