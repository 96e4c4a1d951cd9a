/*
 * Declares the controller as a component, together with all the channels it exposes. Read-only
 * channels report state: the percentage setpoint, the watchdog value with its validity and last
 * change time, and the Modbus server status. Write-only channels are inputs. Each one registers a
 * next-write callback that casts the owning component to ControllerDirektvermarkterWvvImpl. The
 * callback then passes the value, cast to Long or Integer to match the channel's declared type, to
 * a matching handler method. Those casts assume the component is that implementation and that the
 * value's runtime type agrees with the channel type.
 */
package io.vellarel.edge.controller.direktvermarkter.wvv;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

public interface ControllerDirektvermarkterWvv extends Controller, VellarelComponent {

    public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
        /**
         * The 0..100 range is stated only in the text; the Doc itself declares no bounds.
         */
        P_LIMIT_PERC(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.PERCENT) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("Sollwertvorgabe Direktvermarkter in % (0..100)")),

        WATCHDOG(Doc.of(VellarelType.LONG) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("Watchdog-Registerwert")),

        WATCHDOG_VALID(Doc.of(VellarelType.BOOLEAN) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("True if watchdog timeout not expired")),

        /**
         * Holds seconds since the Unix epoch, not milliseconds, stored as LONG.
         */
        LAST_WATCHDOG_UPDATE(Doc.of(VellarelType.LONG) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("Epoch seconds of last watchdog value change")),

        /**
         * The component argument is cast without a check, so this channel works only when
         * ControllerDirektvermarkterWvvImpl owns it. A null value passes the Long cast and reaches
         * the handler as null.
         */
        INSTALLED_PEAK_POWER_W(Doc.of(VellarelType.LONG) //
                .unit(Unit.WATT) //
                .accessMode(AccessMode.WRITE_ONLY) //
                .onChannelSetNextWrite((component, value) -> //
                        ((ControllerDirektvermarkterWvvImpl) component)
                                .onWriteInstalledPeakPowerW((Long) value)) //
                .text("Installierte Spitzenleistung [W]")),

        PRODUCTION_ACTIVE_POWER(Doc.of(VellarelType.LONG) //
                .unit(Unit.WATT) //
                .accessMode(AccessMode.WRITE_ONLY) //
                .onChannelSetNextWrite((component, value) -> //
                        ((ControllerDirektvermarkterWvvImpl) component)
                                .onWriteProductionActivePowerW((Long) value)) //
                .text("Aktuelle Wirkleistung aller Erzeugungsanlagen [W]")),

        /**
         * Declared INTEGER, unlike the LONG power channels above, so the handler receives an
         * Integer. Per the text, positive values mean feed-in and negative values mean drawing
         * from the grid.
         */
        GRID_ACTIVE_POWER_GENERATOR_REFERENCE_SYSTEM_W(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.WATT) //
                .accessMode(AccessMode.WRITE_ONLY) //
                .onChannelSetNextWrite((component, value) -> //
                        ((ControllerDirektvermarkterWvvImpl) component)
                                .onWriteGridActivePowerGeneratorReferenceSystemW((Integer) value)) //
                .text("Netz-Wirkleistung im Erzeugerreferenzsystem [W]; +Einspeisung, -Netzbezug")),

        GRID_OPERATOR_LIMIT_PERC(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.PERCENT) //
                .accessMode(AccessMode.WRITE_ONLY) //
                .onChannelSetNextWrite((component, value) -> //
                        ((ControllerDirektvermarkterWvvImpl) component)
                                .onWriteGridOperatorLimitPerc((Integer) value)) //
                .text("Sollwertvorgabe Netzbetreiber in %")),

        ACTIVE_LIMIT_PERC(Doc.of(VellarelType.INTEGER) //
                .unit(Unit.PERCENT) //
                .accessMode(AccessMode.WRITE_ONLY) //
                .onChannelSetNextWrite((component, value) -> //
                        ((ControllerDirektvermarkterWvvImpl) component)
                                .onWriteActiveLimitPerc((Integer) value)) //
                .text("Aktuell gueltige Sollwertvorgabe in %")),

        MODBUS_SERVER_RUNNING(Doc.of(VellarelType.BOOLEAN) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("True if Modbus/TCP server is running")),

        /**
         * Per the text, the count is reported only if available, so this channel may stay unset.
         */
        MODBUS_SERVER_CONNECTED_CLIENTS(Doc.of(VellarelType.INTEGER) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("Number of connected Modbus clients (if available)")),

        /**
         * Holds a single STRING value, so it carries only the most recent error text.
         */
        MODBUS_SERVER_LAST_ERROR(Doc.of(VellarelType.STRING) //
                .accessMode(AccessMode.READ_ONLY) //
                .text("Last Modbus server/runtime error"));

        /**
         * Each constant owns its Doc, which the channel framework reads through doc() when it
         * builds the channel.
         */
        private final Doc doc;

        private ChannelId(Doc doc) {
            this.doc = doc;
        }

        @Override
        public Doc doc() {
            return this.doc;
        }
    }
}
