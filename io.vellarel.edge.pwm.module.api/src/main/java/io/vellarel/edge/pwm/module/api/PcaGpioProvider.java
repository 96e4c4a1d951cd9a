package io.vellarel.edge.pwm.module.api;

import java.math.BigDecimal;

/**
 * Contract for driving PWM channels (pins). Each channel's signal is described by the points in
 * the PWM period where it goes high and where it goes low; the two-argument overload gives only
 * the low point. Frequency is set from the wanted PWM rate together with the internal oscillator
 * rate, both in Hz.
 */
public interface PcaGpioProvider {

    /**
     * Sets the PWM value for a specific channel (specific PWM signal) with defined start and end points in the PWM 
     * cycle.
     * 
     * @param pin
     *            The PWM channel to set.
     * @param startValue
     *            The value in the PWM period where the signal should become high
     * @param endValue
     *            The value in the PWM period where the signal should go low
     * 
     */
    public void setPwm(int pin, int startValue, int endValue);

    /**
     * Sets the PWM value for a specific channel (specific PWM signal) by its
     * end point in the PWM cycle.
     * 
     * @param pin
     *            The PWM channel to set.
     * @param endValue
     *            The value in the PWM period where the signal should go low
     */
    public void setPwm(int pin, int endValue);

    /**
     * Validates that the given position lies within the allowed PWM range.
     * 
     * @param position the input position to check
     */
    public void validatePositionPwmRange(int position);

    /**
     * Sets a specific pin (channel) to be always ON
     * 
     * @param pin
     *            The PWM channel to set.
     */
    public void setAlwaysOn(final int pin);
 
    /**
     * Sets a specific pin (channel) to be always OFF
     * 
     * @param pin
     *            The PWM channel to set.
     */
    public void setAlwaysOff(final int pin);
 
    /**
     * Sets the frequency of pwm
     * @param frequencyHz
     *            The frequency of pwm in Hz
     * @param foscHz
     *            The frequency of the internal oscillator in Hz
     */
    public void setFrequency(BigDecimal frequencyHz,BigDecimal foscHz);

}
