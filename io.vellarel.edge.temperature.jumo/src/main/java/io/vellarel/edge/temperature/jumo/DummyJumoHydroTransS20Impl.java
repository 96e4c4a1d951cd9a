/*
 * Dummy sensor component built on the test dummy base class, with the same three channel-id sets
 * as the Modbus implementation. It has no Modbus connection, so tests set temperature and humidity
 * directly through chainable with-methods instead of reading registers.
 */
package io.vellarel.edge.temperature.jumo;

import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.AbstractDummyVellarelComponent;

public class DummyJumoHydroTransS20Impl extends AbstractDummyVellarelComponent<DummyJumoHydroTransS20Impl>
        implements JumoHydroTransS20, VellarelComponent, ModbusComponent {

    public DummyJumoHydroTransS20Impl(String id) {
        super(id, //
                VellarelComponent.ChannelId.values(), //
                ModbusComponent.ChannelId.values(), //
                JumoHydroTransS20.ChannelId.values());
        for (Channel<?> channel : this.channels()) {
            channel.nextProcessImage();
        }
    }

    /**
     * Calling nextProcessImage after setNextValue makes the value readable through
     * getTemperature() at once rather than leaving it pending; returning this allows chains such
     * as withTemperature(21).withHumidity(45).
     */
    public DummyJumoHydroTransS20Impl withTemperature(int value) {
        this.getTemperatureChannel().setNextValue(value);
        this.getTemperatureChannel().nextProcessImage();
        return this;
    }

    public DummyJumoHydroTransS20Impl withHumidity(int value) {
        this.getRelativeHumidityChannel().setNextValue(value);
        this.getRelativeHumidityChannel().nextProcessImage();
        return this;
    }

    @Override
    public void retryModbusCommunication() {
        // Not implemented
    }

    @Override
    protected DummyJumoHydroTransS20Impl self() {
        return this;
    }
}
