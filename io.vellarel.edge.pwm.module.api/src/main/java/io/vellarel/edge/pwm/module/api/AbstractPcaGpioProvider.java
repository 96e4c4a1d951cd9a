package io.vellarel.edge.pwm.module.api;

/**
 * Common base class for {@link PcaGpioProvider} implementations.
 */
public abstract class AbstractPcaGpioProvider implements PcaGpioProvider {

}
