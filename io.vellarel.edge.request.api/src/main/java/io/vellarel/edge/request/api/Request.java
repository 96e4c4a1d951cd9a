/*
 * Defines a component interface with two boolean channels: one where the component reports that it
 * has a request, and a read-write channel carrying an enable signal. When the enable channel is
 * initialised, each write is copied into its next value, so hasEnableSignal can see a written
 * value even while the current value is undefined.
 */
package io.vellarel.edge.request.api;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.BooleanWriteChannel;
import io.vellarel.edge.common.channel.Channel;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.channel.WriteChannel;
import io.vellarel.edge.common.component.VellarelComponent;

public interface Request extends VellarelComponent {
    public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
        REQUEST(Doc.of(VellarelType.BOOLEAN)), 
        REQUEST_ENABLE_SIGNAL(Doc.of(VellarelType.BOOLEAN).accessMode(AccessMode.READ_WRITE).onInit(channel -> {
            // mirror each write straight into the channel's next value
            ((BooleanWriteChannel) channel).onSetNextWrite(channel::setNextValue);
        }));

        private final Doc doc;

        private ChannelId(Doc doc) {
            this.doc = doc;
        }

        @Override
        public Doc doc() {
            return this.doc;
        }
    }

    public default Channel<Boolean> getRequestChannel() {
        return this.channel(ChannelId.REQUEST);
    }

    /**
     * Returns the REQUEST_ENABLE_SIGNAL channel, the same channel that hasEnableSignal reads.
     */
    public default WriteChannel<Boolean> getApprovalChannel() {
        return this.channel(ChannelId.REQUEST_ENABLE_SIGNAL);
    }

    public default void setHasRequest(boolean hasRequest) {
        this.getRequestChannel().setNextValue(hasRequest);
    }

    /**
     * Prefers the current value, then the pending next value. For example, an undefined current
     * value with a next value of true returns true.
     */
    public default boolean hasEnableSignal() {
        if (getApprovalChannel().value().isDefined()) {
            return getApprovalChannel().value().get();
        } else if (getApprovalChannel().getNextValue().isDefined()) {
            return getApprovalChannel().getNextValue().get();
        } else {
            // Returns false when neither value is defined.
            return false;
        }
    }
}
