package io.vellarel.edge.controller.heatpump.idm;

import io.vellarel.common.channel.AccessMode;
import io.vellarel.common.channel.Unit;
import io.vellarel.common.types.VellarelType;
import io.vellarel.edge.common.channel.Doc;
import io.vellarel.edge.common.component.VellarelComponent;

/**
 * Declares no methods of its own beyond VellarelComponent. It only supplies the ChannelId set
 * below, so anything implementing it carries these channels next to the common component ones.
 */
public interface HeatpumpIdm
		extends VellarelComponent {
	/**
	 * Each constant's name is the channel's identity, so renaming a constant renames its channel.
	 * The Doc fixes the value type, the access mode and the unit. A READ_ONLY entry and its _SET
	 * twin, such as KASKADE_MINIMALE_LEISTUNG_HEIZEN and KASKADE_MINIMALE_LEISTUNG_HEIZEN_SET, are
	 * separate channels. Writing the _SET one does not by itself change the value held in the
	 * READ_ONLY one. Only READ_WRITE entries accept written values. The bivalence points use
	 * VellarelType.INTEGER with Unit.DEZIDEGREE_CELSIUS, so they count tenths of a degree: a value
	 * of 25 means 2.5 °C and -35 means -3.5 °C. Most other temperatures here are FLOAT in whole
	 * DEGREE_CELSIUS, and KASKADE_BIVALENZPUNKT_HEIZEN_ALTERNATIV is INTEGER in whole degrees.
	 * Check the unit before comparing values across channels. SHORT channels hold 16-bit signed
	 * values, from -32768 to 32767.
	 */
	public enum ChannelId implements io.vellarel.edge.common.channel.ChannelId {

		/**
		 * Außentemperatur
		 */
		AUSSENTEMPERATURE(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Betriebsart System
		 */
		BETRIEBSART_SYSTEM(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.NONE)), //
		/**
		 * SmartGrid Status
		 */
		SMART_GRID_STATUS(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Wärmespeichertemperatur
		 */
		WAERMESPEICHERTHEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Aktueller Strompreis
		 */
		AKTUELLER_STROMPREIS(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Wärmepumpen Vorlauftemperatur
		 */
		WAERMEPUMPEN_VORLAUFTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Wärmepumpen Rücklauftemperatur
		 */
		WAERMEPUMPEN_RUEKLAUFTEMPERATURE(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Luftansaugtemperatur
		 */
		LUFTANSAUGTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Luftwärmetauscher Temperatur
		 */
		LUFTWAERMETAUSCHERTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Luftansaugtemperatur 2
		 */
		LUFTANSAUGTEMPERATUR_2(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Ladefühler
		 */
		LADEFUEHLER(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Betriebsart Wärmepumpe
		 */
		BETRIEBSART_WAERMEPUMPE(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Heizanforderung
		 */
		HEIZANFORDERUNG(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * EVU Sperrkontakt
		 */
		EVU_SPERRKONTAKT(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Status Verdichter 1
		 */
		STATUS_VERDICHTER_1(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Status Verdichter 2
		 */
		STATUS_VERDICHTER_2(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Status Ladepumpe
		 */
		STATUS_LADEPUMPE(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //

		// BIVALENZ_EINSTELLUNGEN

		/**
		 * Wärmeerzeuger 2 - Bivalenzpunkt 1: Temperatur
		 */
		WAERMEERZEUGER_2_BIVALENZPUNKT_1(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEZIDEGREE_CELSIUS)), //
		/**
		 * Wärmeerzeuger 2 - Bivalenzpunkt 2: Temperatur
		 */
		WAERMEERZEUGER_2_BIVALENZPUNKT_2(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEZIDEGREE_CELSIUS)), //
		/**
		 * Wärmeerzeuger 3 - Bivalenzpunkt 1: Temperatur
		 */
		WAERMEERZEUGER_3_BIVALENZPUNKT_1(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEZIDEGREE_CELSIUS)), //
		/**
		 * Wärmeerzeuger 3 - Bivalenzpunkt 2: Temperatur
		 */
		WAERMEERZEUGER_3_BIVALENZPUNKT_2(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEZIDEGREE_CELSIUS)), //
		/**
		 * Betriebszustand Bivalenzzusatz
		 */
		BIVALENZ_BETRIEBSZUSTAND(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //

		//	 CASCADE

		/**
		 * Verfügbare Stufen für Heizen
		 */
		KASKADE_VERFUEGBARE_STUFEN_HEIZEN(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Laufende Stufen für Heizen
		 */
		KASKADE_LAUFENDE_STUFEN_HEIZEN(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Angeforderte Heiztemperatur
		 */
		KASKADE_ANGEFORDERTE_HEIZTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Gemittelte Vorlauftemperatur für Heizen
		 */
		KASKADE_GEMITTELTE_VORLAUFTEMPERATUR_HEIZEN(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Minimale Leistung für Heizen
		 */
		KASKADE_MINIMALE_LEISTUNG_HEIZEN(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.PERCENT)), //
		/** SET
		 * Minimale Leistung für Heizen
		 */
		KASKADE_MINIMALE_LEISTUNG_HEIZEN_SET(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.PERCENT)), //
		/**
		 * Maximale Leistung für Heizen
		 */
		KASKADE_MAXIMALE_LEISTUNG_HEIZEN(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.PERCENT)), //

		/** SET
		 * Maximale Leistung für Heizen
		 */
		KASKADE_MAXIMALE_LEISTUNG_HEIZEN_SET(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.PERCENT)), //

		/**
		 * Bivalenzpunkt für Heizen, alternativ
		 */
		KASKADE_BIVALENZPUNKT_HEIZEN_ALTERNATIV(Doc.of(VellarelType.INTEGER) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //

		//  HEATING CONTROL
		/**
		 * Vorlauftemperatur Heizkreis A
		 */
		HEIZKREIS_A_VORLAUFTEMPERATURE(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Vorlauftemperatur Heizkreis B
		 */
		HEIZKREIS_B_VORLAUFTEMPERATURE(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Soll-Vorlauftemperatur Heizkreis A
		 */
		HEIZKREIS_A_SOLLVORLAUFTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Soll-Vorlauftemperatur Heizkreis B
		 */
		HEIZKREIS_B_SOLLVORLAUFTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Betriebsart Heizkreis A
		 */
		BETRIEBSART_HEIZKREIS_A(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.NONE)), //
		/**
		 * Raumtemperatur Heizen Normal HK A
		 */
		RAUMTEMPERATURE_HEIZEN_NORMAL_HK_A(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Raumtemperatur Heizen Eco HK A
		 */
		RAUMTEMPERATURE_HEIZEN_ECO_HK_A(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Heizkurve HK A
		 */
		HEIZKURVE_HK_A(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.NONE)), //
		/**
		 * Heizgrenze HK A
		 */
		HEIZGRENZE_HK_A(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Sollvorlauftemperatur HK A
		 */
		SOLLVORLAUFTEMPERATUR_HK_A(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Aktive Betriebsart
		 */
		AKTIVE_BETRIEBSART_HEIZKREIS_A(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Parallelverschiebung HK A
		 */
		PARALLELVERSCHIEBUNG_HK_A(Doc.of(VellarelType.SHORT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Externe Raumtemperatur von HK A
		 */
		EXTERNE_RAUMTEMPERATUR_HK_A(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Temperaturanforderung GLT von Heizen
		 */
		GLT_TEMPERATURANFORDERUNG_HEIZEN(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Anforderung Heizen
		 */
		ANFORDERUNG_HEIZEN(Doc.of(VellarelType.BOOLEAN) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Wärmespeichertemperatur GLT
		 */
		GLT_WAERMESPEICHERTEMPERATUR(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_WRITE) //
				.unit(Unit.DEGREE_CELSIUS)), //
		/**
		 * Wärmemenge Heizen
		 */
		WAERMEMENGE_HEIZEN(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT_HOURS)), //
		/**
		 * Insgesamt produzierte Wärmemenge
		 */
		WAERMEMENGE_GESAMT_1(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT_HOURS)), //

		/**
		 * Wärmemenge Abtauung
		 */
		WAERMEMENGE_ABTAUUNG(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT_HOURS)), //
		/**
		 * Momentan Leistung
		 */
		MOMENTAN_LEISTUNG(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT)), //
		/**
		 * Aktuelle Leistungsaufnahme
		 */
		AKTUELLE_LEISTUNGSAUFNAHME_WAERMEPUMPE(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT)), //
		/**
		 * Thermische Leistung
		 */
		THERMISCHE_LEISTUNG(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT)), //
		/**
		 * Wärmemenge Gesamt
		 */
		WAERMEMENGE_GESAMT_2(Doc.of(VellarelType.FLOAT) //
				.accessMode(AccessMode.READ_ONLY) //
				.unit(Unit.KILOWATT_HOURS)); //

		/**
		 * Set once per constant when the enum is initialised. It is never reassigned, so every
		 * user of a given constant sees the same Doc.
		 */
		private final Doc doc;

		/**
		 * Enum constructors are private by language rule. The keyword changes nothing, and the
		 * only callers are the constant declarations above.
		 */
		private ChannelId(Doc doc) {
			// Each constant's builder chain has already run by this point. What is stored is the
			// fully configured Doc, including its access mode and unit.
			this.doc = doc;
		}

		/**
		 * This is the one method the ChannelId contract needs from the enum. The framework reads
		 * type, access mode and unit through it when it builds a channel for a constant.
		 */
		@Override
		public Doc doc() {
			// Returns the stored instance rather than building a new one. Repeated calls for the
			// same constant therefore yield the identical Doc object.
			return this.doc;
		}

	}
}
