/*
 * Produces a RACF PassTicket for a user under one fixed application ID. Before that, it can
 * prepend a directory to java.library.path so the native library can be found. If generation
 * fails, it logs the user and application, adds a hint chosen by matching the exception text, and
 * rethrows the same exception.
 */
package com.ibm.torrotix.zos.jes.passticket;

import com.ibm.eserver.zos.racf.IRRPassTicket;
import com.ibm.eserver.zos.racf.IRRPassTicketGenerationException;
import com.ibm.torrotix.zos.jes.Logger;

import java.io.File;

public class PassTicketGenerator {
	private static final String JAVA_LIBRARY_PATH = "java.library.path";
	/**
	 * Compared case-insensitively with the whole exception text, so only an exact match of this
	 * code triple yields the not-authorized message.
	 */
	private static final String SAF_RC_8_RACF_RC_8_RACF_RSN_16 = "SafRc=8, racfRc=8 racfRsn=16";
	private static final String DEFAULT_APPL_ID_FOR_JMON = "FEKAPPL";

	public static String generate(String userid, String libPath)
			throws Exception {
		try {

			Logger.getDefault().writeLog("Generating passticket.");
			// libPath must not be null; an empty string leaves the library path unchanged.
			if (!libPath.isEmpty()) {
				addToJavaLibraryPath(libPath);
			}
			IRRPassTicket passTicket = new IRRPassTicket();
			// The user ID is upper-cased with the default locale before the ticket is requested.
			return passTicket.generate(userid.toUpperCase(),
					DEFAULT_APPL_ID_FOR_JMON);

		} catch (IRRPassTicketGenerationException e) {
			Logger.getDefault()
					.writeError(
							"Failed to generate passticket for user(" + userid
									+ ") applid(" + DEFAULT_APPL_ID_FOR_JMON
									+ ")");
			if (SAF_RC_8_RACF_RC_8_RACF_RSN_16.equalsIgnoreCase(e.toString())) {
				Logger.getDefault().writeError(
						"Not authorized to use passticket.");
			} else {
				Logger.getDefault()
						.writeError(
								"See the 'Return and reason codes' section of the R_GenSec chapter in z/OS Security Server RACF Callable Services book");
			}

			// The original exception is rethrown so callers still get the RACF codes and not just
			// the log.
			throw e;
		}
	}

	private static void addToJavaLibraryPath(String libPath) {

		// The new directory goes in front of the existing value, so it is searched before the
		// earlier entries.
		final String updatedPath = libPath + File.pathSeparator
				+ System.getProperty(JAVA_LIBRARY_PATH);
		System.setProperty(JAVA_LIBRARY_PATH, updatedPath);

	}

}
