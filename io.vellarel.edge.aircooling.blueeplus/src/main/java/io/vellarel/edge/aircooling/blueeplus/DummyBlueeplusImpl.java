/*
 * Test double for BlueEPlus that registers the channels of all three ChannelId sets and does
 * nothing on retryModbusCommunication. Its with-method returns this, so set-up calls can be
 * chained.
 */
package io.vellarel.edge.aircooling.blueeplus;

import io.vellarel.edge.bridge.modbus.api.ModbusComponent;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.common.test.AbstractDummyVellarelComponent;

public class DummyBlueeplusImpl extends AbstractDummyVellarelComponent<DummyBlueeplusImpl>
        implements BlueEPlus, VellarelComponent, ModbusComponent {

    public DummyBlueeplusImpl(String id) {
        super(id, VellarelComponent.ChannelId.values(), ModbusComponent.ChannelId.values(),
                BlueEPlus.ChannelId.values());

        // Moves each channel's next value into its process image once, before any with-method
        // runs.
        for (Channel<?> channel : this.channels()) {
            channel.nextProcessImage();
        }
    }

    public DummyBlueeplusImpl withSetupStandardControlSetpoint(int value) {

        // setNextValue alone is not visible through value(); the following nextProcessImage makes
        // getSetupStandardControlSetpoint return it at once.
        this.getSetupStandardControlSetpointChannel().setNextValue(value);
        this.getSetupStandardControlSetpointChannel().nextProcessImage();

        return this;

    }

    @Override
    public void retryModbusCommunication() {
    }

    @Override
    protected DummyBlueeplusImpl self() {
        return this;
    }

}
