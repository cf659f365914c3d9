/*
 * Represents a job-monitor protocol level as a major and a minor string. It can be built from the
 * two parts, from one combined level string, or by parsing a PROTOCOL token or an ACKNOWLEDGE
 * reply. Ordering and equality compare the concatenated level as a string, so levels order
 * numerically only when their parts have matching widths, such as two digits each.
 */
package com.ibm.torrotix.zos.jes.utils;

public class JmonProtocol implements IJESMinerConstants {

	String major;
	String minor;

	public JmonProtocol(String major, String minor) {
		this.major = major;
		this.minor = minor;
	}

	// Splits a level string: the last two characters are the minor level,
	// everything before them is the major level.
	public JmonProtocol(String level) {
		// For "0107", idx is 2, which gives major "01" and minor "07"; a string shorter than two
		// characters throws StringIndexOutOfBoundsException.
		int idx = level.length() - 2;
		major = level.substring(0, idx);
		minor = level.substring(idx);
	}

	public String getMajorLevel() {
		return major;
	}

	public String getMinorLevel() {
		return minor;
	}

	public String getLevel() {
		return major + minor;
	}

	public String getConnectCommand() {
		// For major "01" and minor "12" this returns "CONNECT01 v12", with a space before the v,
		// unlike the protocol token.
		return "CONNECT" + major + " v" + minor;
	}

	public String getProtocolToken() {
		return "PROTOCOL" + major + "v" + minor;
	}

	public static JmonProtocol scanToken(String tok) {
		final String TEMPLATE = "PROTOCOLmmvnn";
		final String PREFIX = "PROTOCOL";

		JmonProtocol level = null;
		// TEMPLATE only sets a minimum length of 13. The major part runs from the prefix to the
		// first 'v', and the minor part runs to the first space or the end. For example,
		// "PROTOCOL01v12 x" gives "01" and "12"; any other input returns null.
		if ((tok != null) && (tok.length() >= TEMPLATE.length())
				&& (tok.startsWith(PREFIX))) {
			int vidx = tok.indexOf('v');
			int endidx = tok.indexOf(' ');
			endidx = (endidx > 0) ? endidx : tok.length();
			level = new JmonProtocol(
					tok.substring(PREFIX.length(), vidx),
					tok.substring(vidx + 1, endidx));
		}
		return level;
	}

	/**
	 * Parses the same way as scanToken but after the ACKNOWLEDGE prefix; for example,
	 * "ACKNOWLEDGE01v12" gives major "01" and minor "12".
	 */
	public static JmonProtocol scanAck(String ack) {
		final String TEMPLATE = "ACKNOWLEDGEmmvnn";
		final String ACK = "ACKNOWLEDGE";

		JmonProtocol level = null;
		if ((ack != null) && (ack.length() >= TEMPLATE.length())
				&& (ack.startsWith(ACK))) {
			int vidx = ack.indexOf('v');
			int endidx = ack.indexOf(' ');
			endidx = (endidx > 0) ? endidx : ack.length();
			level = new JmonProtocol(
					ack.substring(ACK.length(), vidx),
					ack.substring(vidx + 1, endidx));
		}
		return level;
	}

	/**
	 * A null base counts as earlier than any level, so this returns true while isEarlierThan
	 * returns false.
	 */
	public boolean isLaterThan(JmonProtocol base) {
		if (base == null) {
			return true;
		}

		return getLevel().compareTo(base.getLevel()) > 0;
	}

	public boolean isEarlierThan(JmonProtocol base) {
		if (base == null) {
			return false;
		}

		return getLevel().compareTo(base.getLevel()) < 0;
	}

	public String toString() {
		// Return the abbreviated form.
		return major + "v" + minor;
	}

	/**
	 * Only the joined level is compared, so major "0" with minor "112" equals major "01" with
	 * minor "12".
	 */
	public boolean equals(Object o) {
		if (!(o instanceof JmonProtocol)) {
			return false;
		}

		return this.getLevel().equals(((JmonProtocol) o).getLevel());
	}
}
