/*
 * Writes reference target filters into the factory configurations of components whose
 * implementation class carries GenerateTargetsFromReferences. A configuration update or a bundle
 * start gives update(String) a Config Admin filter, and it runs update(Configuration) on each
 * match. That method finds the component description whose name equals the configuration's factory
 * pid, loads its class to read the annotation, expands the target of each named reference, and
 * writes back the ".target" attributes that differ. update(Configuration) is only called from the
 * synchronized update(String), so all writes happen under the instance lock.
 */
package io.vellarel.edge.core.referencetarget;

import io.vellarel.common.referencetarget.GenerateTargetsFromReferences;

import java.io.IOException;
import java.util.Dictionary;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives effect to {@link GenerateTargetsFromReferences}: in each factory configuration of a
 * component whose class carries it, sets {@code <Reference>.target} to the reference's target
 * filter with each {@code ${config.x}} replaced by the configuration's attribute {@code x}, which
 * SCR does not do by itself; e.g. {@code modbus_id=modbus0} gives
 * {@code Modbus.target=(&(id=modbus0)(enabled=true))}. Looks at a configuration whenever it
 * changes, and at all of them whenever a bundle starts, since its components are known from then.
 */
@Component(name = "Core.ReferenceTargets", immediate = true)
public class ReferenceTargetsImpl implements ConfigurationListener {

	/**
	 * The group captures x in ${config.x}, meaning any run of characters other than '}'; for
	 * example, ${config.modbus_id} gives modbus_id.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{config\\.([^}]+)\\}");

	private final Logger log = LoggerFactory.getLogger(ReferenceTargetsImpl.class);

	/**
	 * After a bundle starts, its component descriptions are visible through scr, so all factory
	 * configurations are checked again.
	 */
	private final BundleListener bundleListener = event -> {
		if (event.getType() == BundleEvent.STARTED) {
			this.update("(" + ConfigurationAdmin.SERVICE_FACTORYPID + "=*)");
		}
	};

	@Reference
	private ConfigurationAdmin cm;

	@Reference
	private ServiceComponentRuntime scr;

	/**
	 * Kept for deactivate and for loading implementation classes in annotation.
	 */
	private BundleContext context;

	@Activate
	private void activate(BundleContext context) {
		this.context = context;
		context.addBundleListener(this.bundleListener);
		this.update("(" + ConfigurationAdmin.SERVICE_FACTORYPID + "=*)");
	}

	@Deactivate
	private void deactivate() {
		this.context.removeBundleListener(this.bundleListener);
	}

	@Override
	public void configurationEvent(ConfigurationEvent event) {
		// Only updates of factory configurations are handled. Writing a target back raises another
		// update for the same pid; the second pass finds the target equal and writes nothing,
		// which ends the chain.
		if (event.getType() == ConfigurationEvent.CM_UPDATED && event.getFactoryPid() != null) {
			this.update("(" + Constants.SERVICE_PID + "=" + event.getPid() + ")");
		}
	}

	/**
	 * Bundle events and configuration events arrive on different threads; synchronizing keeps two
	 * passes from reading and writing the same configuration at once.
	 */
	private synchronized void update(String filter) {
		try {
			var configurations = this.cm.listConfigurations(filter);
			// listConfigurations returns null, not an empty array, when nothing matches.
			if (configurations != null) {
				for (var configuration : configurations) {
					this.update(configuration);
				}
			}
		} catch (IOException | InvalidSyntaxException | IllegalStateException e) {
			this.log.warn("Unable to set reference targets: " + e.getMessage());
		}
	}

	private void update(Configuration configuration) throws IOException {
		var properties = configuration.getProperties();
		// A configuration that was created but never updated has no properties, so there is
		// nothing to expand yet.
		if (properties == null) {
			return;
		}
		var changed = false;
		for (var description : this.scr.getComponentDescriptionDTOs()) {
			// The annotation is loaded only for the description named like the configuration's
			// factory pid, so classes of unrelated components are never loaded.
			var annotation = description.name.equals(configuration.getFactoryPid()) ? this.annotation(description)
					: null;
			if (annotation == null) {
				continue;
			}
			for (var name : annotation.value()) {
				for (var reference : description.references) {
					// A null target, meaning no reference of that name, no placeholder or a
					// missing attribute, leaves the attribute untouched.
					var target = reference.name.equals(name) ? expand(reference.target, properties) : null;
					// Comparing with the stored value means an unchanged target is not rewritten,
					// which is what stops the chain of update events.
					if (target != null && !target.equals(properties.get(name + ".target"))) {
						properties.put(name + ".target", target);
						this.log.info("[" + configuration.getPid() + "] " + name + ".target=" + target);
						changed = true;
					}
				}
			}
		}
		// All targets that changed are written in a single update call.
		if (changed) {
			configuration.update(properties);
		}
	}

	private GenerateTargetsFromReferences annotation(ComponentDescriptionDTO description) {
		try {
			// The class is loaded through the bundle that declares the component, so a class from
			// any bundle resolves. getBundle returns null for an unknown id, which ends up in the
			// NullPointerException branch.
			return this.context.getBundle(description.bundle.id).loadClass(description.implementationClass)
					.getAnnotation(GenerateTargetsFromReferences.class);
		} catch (ClassNotFoundException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * The filter with each {@code ${config.x}} replaced; null if there is none or an attribute is
	 * missing.
	 */
	private static String expand(String filter, Dictionary<String, Object> properties) {
		if (filter == null) {
			return null;
		}
		// Example: with modbus_id=modbus0, the filter (&(id=${config.modbus_id})(enabled=true))
		// becomes (&(id=modbus0)(enabled=true)).
		var matcher = PLACEHOLDER.matcher(filter);
		var result = new StringBuilder();
		var found = false;
		while (matcher.find()) {
			found = true;
			var value = properties.get(matcher.group(1));
			if (value == null) {
				return null;
			}
			// quoteReplacement makes any '$' or '\' in the attribute value literal text rather
			// than a group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value.toString()));
		}
		matcher.appendTail(result);
		// A filter without placeholders gives null, so a fixed target is never copied into the
		// configuration.
		return found ? result.toString() : null;
	}
}
