package io.vellarel.edge.controller.openvpn.management;

import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;
import io.vellarel.edge.controller.api.Controller;

/**
 * Controller that talks to the OpenVPN management interface over TCP and publishes connection,
 * tunnel and traffic values as channels.
 */
public interface ControllerOpenVpnManagement extends Controller, VellarelComponent {

	/**
	 * Written by the management worker thread. The byte totals are the raw BYTECOUNT counters. The
	 * per-second rates come from the difference between two consecutive notifications and are
	 * never below zero.
	 */
	public static enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {
		/**
		 * Management interface TCP connection is up.
		 */
		MANAGEMENT_CONNECTED(Doc.of(//
				VellarelType.BOOLEAN)//
				.text("True if TCP connection to OpenVPN Management Interface is up")), //

		/**
		 * Last error observed on management interface connection/parsing.
		 */
		MANAGEMENT_LAST_ERROR(Doc.of(//
				VellarelType.STRING)//
				.text("Last error on management interface connection/parsing")), //

		/**
		 * OpenVPN logical tunnel state.
		 */
		TUNNEL_STATE(Doc.of(//
				VellarelType.STRING)//
				.text("Current OpenVPN tunnel state reported by management interface")), //

		/**
		 * Tunnel local VPN IP.
		 */
		TUNNEL_IP(Doc.of(//
				VellarelType.STRING)//
				.text("Local VPN IP address")), //

		/**
		 * Tunnel remote endpoint.
		 */
		TUNNEL_REMOTE(Doc.of(//
				VellarelType.STRING)//
				.text("VPN remote endpoint reported by management interface")), //

		/**
		 * Latest total VPN byte-in counter reported by management interface.
		 */
		TUNNEL_TOTAL_BYTES_IN(Doc.of(//
				VellarelType.LONG)//
				.text("Total VPN bytes received (management bytecount)")), //

		/**
		 * Latest total VPN byte-out counter reported by management interface.
		 */
		TUNNEL_TOTAL_BYTES_OUT(Doc.of(//
				VellarelType.LONG)//
				.text("Total VPN bytes sent (management bytecount)")), //

		/**
		 * Computed download bandwidth from total byte counter deltas.
		 */
		TUNNEL_DOWNLOAD_BYTES_PER_SECOND(Doc.of(//
				VellarelType.DOUBLE)//
				.text("Download throughput in bytes per second")), //

		/**
		 * Computed upload bandwidth from total byte counter deltas.
		 */
		TUNNEL_UPLOAD_BYTES_PER_SECOND(Doc.of(//
				VellarelType.DOUBLE)//
				.text("Upload throughput in bytes per second")); //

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
