package io.vellarel.common.referencetarget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names references (e.g. {@code "Modbus"}) whose target the program sets from the configuration:
 * the attribute {@code modbus_id=modbus0} becomes {@code Modbus.target} selecting the enabled
 * component with id {@code modbus0}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenerateTargetsFromReferences {

	String[] value();
}
