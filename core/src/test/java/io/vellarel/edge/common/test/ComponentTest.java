/*
 * Stands in for SCR in unit tests. It wires references into the component by reflection, then
 * calls its activate, modified or deactivate method with a proxied ComponentContext and a Config
 * built from a property map. A reference bound as a ServiceReference gets a proxy whose handler
 * holds the service, and the context's locateService unwraps it. A component that binds references
 * and locates their services later therefore works as it does in the program.
 */
package io.vellarel.edge.common.test;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;

/**
 * Does for a test what SCR does in the program: fills a component's references, builds its
 * {@code Config} from a map (annotation defaults for the rest) and calls its activate, modified
 * and deactivate methods.
 */
public class ComponentTest {

	private final Object sut;

	public ComponentTest(Object sut) {
		this.sut = sut;
	}

	/**
	 * Fills the reference: calls the bind method of that name (one that takes a ServiceReference
	 * gets one, whose service the component context locates), else sets the field of that name.
	 */
	public ComponentTest addReference(String name, Object service) throws Exception {
		// Walks from the class up through its superclasses and tries methods before fields in each
		// class. A bind method wins over a field of the same name, and a subclass member wins over
		// an inherited one.
		for (var type = this.sut.getClass(); type != null; type = type.getSuperclass()) {
			for (var method : type.getDeclaredMethods()) {
				// A parameter type the service is an instance of takes the service directly.
				// PowerImpl's addEss takes a ServiceReference, which an ESS is not, so the next
				// branch wraps the ESS.
				if (method.getName().equals(name) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(service)) {
					method.setAccessible(true);
					method.invoke(this.sut, service);
					return this;
				}
				if (method.getName().equals(name) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0] == ServiceReference.class) {
					method.setAccessible(true);
					// The proxy's handler is a Located, which componentContext unwraps in
					// locateService; getProperty and the other ServiceReference methods return
					// null.
					method.invoke(this.sut, Proxy.newProxyInstance(ComponentTest.class.getClassLoader(),
							new Class<?>[] { ServiceReference.class }, new Located(service)));
					return this;
				}
			}
			for (var field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					field.set(this.sut, service);
					return this;
				}
			}
		}
		throw new IllegalArgumentException("No reference [" + name + "] in " + this.sut.getClass());
	}

	public ComponentTest activate(Map<String, ?> properties) throws Exception {
		this.invoke(Activate.class, properties);
		return this;
	}

	public ComponentTest modified(Map<String, ?> properties) throws Exception {
		this.invoke(Modified.class, properties);
		return this;
	}

	public void deactivate() throws Exception {
		this.invoke(Deactivate.class, Map.of());
	}

	@SuppressWarnings("unchecked")
	public <T> T getSut() {
		return (T) this.sut;
	}

	private void invoke(Class<? extends Annotation> annotation, Map<String, ?> properties) throws Exception {
		var method = findAnnotated(this.sut.getClass(), annotation);
		var args = new Object[method.getParameterCount()];
		// Parameters that are neither a ComponentContext nor an annotation type stay null.
		for (var i = 0; i < args.length; i++) {
			var type = method.getParameterTypes()[i];
			if (type == ComponentContext.class) {
				args[i] = componentContext(properties);
			} else if (type.isAnnotation()) {
				args[i] = config(type, properties);
			}
		}
		method.setAccessible(true);
		try {
			method.invoke(this.sut, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Exceptions thrown by the method come out unwrapped, so a test can expect the
			// component's own exception type; Errors stay wrapped in the
			// InvocationTargetException.
			if (e.getCause() instanceof Exception cause) {
				throw cause;
			}
			throw e;
		}
	}

	private static Method findAnnotated(Class<?> type, Class<? extends Annotation> annotation) {
		// @Activate etc. are not kept at run time: the method is found by its name as bnd finds it.
		var name = annotation.getSimpleName().toLowerCase();
		for (var t = type; t != null; t = t.getSuperclass()) {
			for (var method : t.getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					return method;
				}
			}
		}
		throw new IllegalArgumentException("No " + name + " method in " + type);
	}

	/**
	 * Builds a Config annotation from the map; attributes missing from it take their default.
	 */
	@SuppressWarnings("unchecked")
	private static <A> A config(Class<A> type, Map<String, ?> properties) {
		// Attributes are looked up by method name as written, with no renaming, so a map key must
		// equal the attribute's name.
		return (A) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			var name = method.getName();
			if (name.equals("annotationType")) {
				return type;
			}
			if (name.equals("toString")) {
				return type.getSimpleName() + properties;
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (properties.containsKey(name)) {
				return convert(properties.get(name), method.getReturnType());
			}
			return method.getDefaultValue();
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Class<?> type) {
		// int.class and the other primitive types match no object in isInstance, so an Integer for
		// an int attribute goes through its text: 3000 becomes "3000" and parses back to 3000.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		var text = value.toString();
		if (type.isEnum()) {
			return Enum.valueOf((Class<Enum>) type, text);
		}
		if (type == int.class) {
			return Integer.parseInt(text);
		}
		if (type == long.class) {
			return Long.parseLong(text);
		}
		if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		}
		if (type == double.class) {
			return Double.parseDouble(text);
		}
		if (type == float.class) {
			return Float.parseFloat(text);
		}
		if (type == String.class) {
			return text;
		}
		return value;
	}

	/**
	 * A ServiceReference that stands for the service it holds.
	 */
	private record Located(Object service) implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// Only equals and hashCode are answered, both by identity, so each proxy made in
			// addReference equals only itself.
			return switch (method.getName()) {
			case "equals" -> proxy == args[0];
			case "hashCode" -> System.identityHashCode(proxy);
			default -> null;
			};
		}
	}

	private static ComponentContext componentContext(Map<String, ?> properties) {
		// Hashtable rejects null keys and values, so the property map must not hold any.
		Dictionary<String, Object> dictionary = new Hashtable<>(properties);
		return (ComponentContext) Proxy.newProxyInstance(ComponentTest.class.getClassLoader(),
				new Class<?>[] { ComponentContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getProperties")) {
						return dictionary;
					}
					// The two-argument locateService casts the reference's handler to Located, so
					// it works only with references made by addReference.
					if (method.getName().equals("locateService") && args.length == 2) {
						return ((Located) Proxy.getInvocationHandler(args[1])).service();
					}
					return null;
				});
	}

}
