/*
 * Holds a decoded Aztec ticket and renders it as readable multi-line text. Setters fill the
 * fields, and toString chooses the layout from type: "UIC" draws on ticketType, trip, efs and
 * tlayFields, "VDV" on vdvTickets, and any other value prints a not-recognised line. The nested
 * Station, Trip, TicketType, TlayField, EFS and VDV types each render their own part. The layout
 * used needs its arrays set, because they are iterated without null checks.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.text.TextUtils;

import java.util.Map;

public class AztecTicket {

	public static class Station {
		public String id;
		public String name = "";

		/**
		 * 0 and null map to empty strings, e.g. from(0, null) gives id "" and name "".
		 */
		public static Station from(int stationId, String stationName) {
			Station s = new Station();
			s.id = stationId == 0 ? "" : String.valueOf(stationId);
			s.name = stationName == null ? "" : stationName;
			return s;
		}

		public String toString() {
			// The " / " divider appears only when both parts are non-empty: id "12" and name "Hbf"
			// give "12 / Hbf", while id "" gives just "Hbf".
			String divider = (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) ? "" : " / ";
			return id + divider + name;
		}
	}

	public static class Trip {
		public Station from;
		public Station to;
		public Station backFrom;
		public Station backTo;
		public String via;
		public String type = "";
		public String typeId = "";

		/**
		 * Unset stations and via print as "null", an empty type prints "-", and typeId is not
		 * shown.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("von: ").append(from).append("\n");
			buf.append("nach: ").append(to).append("\n");
			buf.append("zurueck von: ").append(backFrom).append("\n");
			buf.append("zurueck nach: ").append(backTo).append("\n");
			buf.append("VIA: ").append(via).append("\n");
			buf.append("Typ: ").append(type.equals("") ? "-" : type).append("\n");
			return buf.toString();
		}
	}

	public static class TicketType {
		public String id;
		public String name;

		public String toString() {
			return name;
		}
	}

	public static class TlayField {

		public int column;
		public int formatting;
		public int height;
		public int line;
		public String text;
		public int width;

		public String toString() {
			// add a newline to every tlay field that doesn't end with one yet
			return text.endsWith("\n") ? text : text + "\n";
		}
	}

	public static class EFS {
		public String FlaechenID;
		public String GueltigAb;
		public String GueltigBis;
		public String KVPOrgID;
		public String PVOrgID;
		public String Preis;
		public String Product;

		public String toString() {
			return "- Product=" + Product + ", PVOrgID=" + PVOrgID + ", KVPOrgID=" + KVPOrgID + ", FlaechenID=" + FlaechenID + ", GueltigAb="
					+ GueltigAb + ", GueltigBis=" + GueltigBis + ", Preis=" + Preis + "\n";
		}
	}

	private String version = "1";
	private String type;
	private TicketType ticketType;
	private String priceCategory;
	private String personCount;
	private String productType;
	private String ticketClass;
	private Map<String, Integer> bahnCards;
	private Trip trip;
	private EFS[] efs;
	private TlayField[] tlayFields;
	private String tlayStandard;
	private VDV[] vdvTickets;

	public static final String LB = "\n";

	/**
	 * A null type prints "-" in the header and falls through to the not-recognised text.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Ticket (" + (type == null ? "-" : type) + ")\n");

		if ("UIC".equals(type)) buf.append(uicString());
		else if ("VDV".equals(type)) {
			StringBuffer buffer = new StringBuffer();
			// render all tickets
			for (int i = 0; i < vdvTickets.length; i++) {
				// The separator is added only when there are two or more tickets, numbered from 1,
				// e.g. "--- Ticket 1 ---".
				if (vdvTickets.length > 1) buffer.append(LB + "--- Ticket " + (i + 1) + " ---" + LB);
				buffer.append(vdvTickets[i]);
			}
			buf.append(buffer);
		}
		else {
			buf.append("Ticket wurde nicht erkannt.");
		}

		return buf.toString();
	}

	/**
	 * Joins every EFS entry and every TLAY field in array order after the header fields, so efs
	 * and tlayFields must both be set.
	 */
	private String uicString() {
		StringBuffer efsBuffer = new StringBuffer();
		for (EFS e : efs) {
			efsBuffer.append(e);
		}
		StringBuffer tlayBuffer = new StringBuffer();
		for (TlayField f : tlayFields) {
			tlayBuffer.append(f);
		}
		// A null bahnCards prints as empty text; otherwise the map's own toString is used.
		String returnStr = "Fahrschein:" + LB + ticketType + LB + "Preis-Kategorie: " + priceCategory + LB + LB + "Produktart: " + productType + LB
				+ "Personenzahl: " + personCount + LB + "Klasse: " + ticketClass + LB + "Anzahl Bahncards: " + (bahnCards == null ? "" : bahnCards)
				+ LB + LB;
		returnStr += "Trip:" + LB + trip + LB + "Einzelfahrscheine [EFS]:" + LB + efsBuffer.toString() + LB + "Sonstiges [TLAY]:" + LB + tlayBuffer.toString();
		return returnStr;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTicketType(TicketType type) {
		this.ticketType = type;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setTicketClass(String ticketClass) {
		this.ticketClass = ticketClass;
	}

	public void setBahnCards(Map<String, Integer> bahnCards) {
		this.bahnCards = bahnCards;
	}

	public void setEfs(EFS[] efs) {
		this.efs = efs;
	}

	public void setTlayFields(TlayField[] tlayFields) {
		this.tlayFields = tlayFields;
	}

	public void setTlayStandard(String tlayStandard) {
		this.tlayStandard = tlayStandard;
	}

	public void setVdvTickets(VDV[] vdvTickets) {
		this.vdvTickets = vdvTickets;
	}

	public void setPriceCategory(String priceCategory) {
		this.priceCategory = priceCategory;
	}

	/**
	 * VDV entitlement data, filled only by setters and read only by toString.
	 */
	public static class VDV {
		private String ticketNummer;
		private String orgIdKVP;
		private String orgIdPV;
		private String produktId;
		private String gueltigAb;
		private String gueltigBis;
		private String preis;
		private String efmPreisStufe;
		private String[] flaechenIds;
		private String typDefinition;
		private String raumNummer;
		private String flaechePvOrgId;

		public void setTicketNummer(String ticketNummer) {
			this.ticketNummer = ticketNummer;
		}

		public void setOrgIdKVP(String orgIdKVP) {
			this.orgIdKVP = orgIdKVP;
		}

		public void setOrgIdPV(String orgIdPV) {
			this.orgIdPV = orgIdPV;
		}

		public void setProduktId(String produktId) {
			this.produktId = produktId;
		}

		public void setGueltigAb(String gueltigAb) {
			this.gueltigAb = gueltigAb;
		}

		public void setGueltigBis(String gueltigBis) {
			this.gueltigBis = gueltigBis;
		}

		public void setPreis(String preis) {
			this.preis = preis;
		}

		public void setEfmPreisStufe(String efmPreisStufe) {
			this.efmPreisStufe = efmPreisStufe;
		}

		public void setFlaechenIds(String[] flaechenIds) {
			this.flaechenIds = flaechenIds;
		}

		public void setTypDefinition(String typDefinition) {
			this.typDefinition = typDefinition;
		}

		public void setRaumNummer(String raumNummer) {
			this.raumNummer = raumNummer;
		}

		public void setFlaechePvOrgId(String flaechePvOrgId) {
			this.flaechePvOrgId = flaechePvOrgId;
		}

		public String toString() {
			String s = "";
			s += "Produkt-ID: " + produktId + LB;
			s += "Organisation (PV): " + orgIdPV + LB;
			s += "Ticketnummer (Berechtigung): " + ticketNummer + LB;
			s += "Organisation (KVP): " + orgIdKVP + LB;
			s += LB + "Gültig" + LB + "von: " + gueltigAb + LB + "bis: " + gueltigBis + LB + LB;
			// A price or price level of "0" is printed as "-".
			s += "Preis" + LB + "Betrag: " + ("0".equals(preis) ? "-" : preis) + LB + "Stufe: " + ("0".equals(efmPreisStufe) ? "-" : efmPreisStufe)
					+ LB + LB;
			s += "Typ-Definition: " + typDefinition + LB;
			// Area ids are joined with ", ", e.g. {"1","2"} gives "1, 2".
			s += "Flächen-IDs: " + TextUtils.join(", ", flaechenIds) + LB;
			s += "Raumnummer: " + raumNummer + LB;
			s += "Organisation (PV Fläche): " + flaechePvOrgId + LB;

			return s;
		}
	}

}
