/*
 * Holds shared constants for a JES job-monitor miner: version strings, the command and operation
 * names used with the job monitor, timeouts, message severities and numbering ranges, keys for
 * message substitution, line-ending escapes, and buffer sizing. The last constants are protocol
 * levels at which server features became available. They are JmonProtocol instances, and
 * JmonProtocol itself implements this interface to get the names unqualified.
 */
package com.ibm.torrotix.zos.jes.utils;

/**
 * Various miscellaneous contants where it does not make sense to merge with
 * other interfaces.
 */
public interface IJESMinerConstants {
	public static final String COPY_RIGHT = "  Licensed Materials - Property of Examplesoft, 5724-L44, (C) Copyright Examplesoft 2005"
			+ " All rights reserved."
			+ "  US Government Users Restricted Rights - Use, duplication "
			+ "or disclosure restricted by GSA ADP Schedule"
			+ " Contract with Examplesoft.";
	public static final String V7_1 = "7.1";
	public static final String V7_1_1_1 = "7.1.1.1";
	public static final String V7_5 = "7.5";
	public static final String V7_5_1 = "7.5.1";
	public static final String V7_6_1 = "7.6.1";
	public static final String V8_0 = "8.0";
	public static final String V9_0 = "9.0";

	/**
	 * The reported miner version is an alias of one listed constant, so moving it means pointing
	 * it at another constant.
	 */
	public static final String JES_MINER_VERSION = V9_0;

	public static final String VERSION_DELIMITERS = ".";

	/**
	 * Both parts are two-digit strings, and JmonProtocol joins them as major plus minor, giving
	 * level "0112". That sorts after the feature levels "0106" to "0108" declared at the end.
	 */
	public static final String JMON_PROTOCOL_MAJOR = "01";
	public static final String JMON_PROTOCOL_MINOR = "12";

	public static final String JES_NODE_DESCRIPTOR = "jes.node";

	public static final String JES_MINER = "com.ibm.etools.zos.jes.miners.JESMiner";

	public static final String C_CONNECT = "C_CONNECT";
	public static final String C_DISCONNECT = "C_DISCONNECT";
	public static final String C_SUBMIT = "C_SUBMIT";
	public static final String C_SUBMITDS = "C_SUBMITDS";
	public static final String C_STAT = "C_STAT";
	public static final String C_CANCEL = "C_CANCEL";
	public static final String C_HOLD = "C_HOLD";
	public static final String C_PURGE = "C_PURGE";
	public static final String C_RELEASE = "C_RELEASE";
	public static final String C_SEARCHPLUS = "C_SEARCHPLUS";
	public static final String C_SYSOUT = "C_SYSOUT";
	public static final String C_GETSDSC = "C_GETSDSC";
	public static final String C_SHOWPUB = "C_SHOWPUB";
	public static final String C_GETJCL = "C_GETJCL";
	public static final String C_REFRESH = "C_REFRESH";
	public static final String C_NOTIFICATION = "C_NOTIFICATION";
	public static final String C_SETCODEPAGE = "C_SETCODEPAGE";

	// Operation names
	public static final String OP_NAME_SUBMIT = "SUBMIT";
	public static final String OP_NAME_READ = "BROWSE";
	public static final String OP_NAME_HOLD = "HOLD";
	public static final String OP_NAME_PURGE = "PURGE";
	public static final String OP_NAME_RELEASE = "RELEASE";
	public static final String OP_NAME_CANCEL = "CANCEL";

	// Timeout constants.
	public static final int NO_TIMEOUT = -1;
	/**
	 * 60 * 60 = 3600, sixty times DEFAULT_TIMEOUT in the same unit.
	 */
	public static final int LONG_TIMEOUT = 60 * 60;
	public static final int DEFAULT_TIMEOUT = 60;
	public static final int TIMEOUT_CONTINGENCY = 5; // Allow extra bit beyond
														// timeout for final
														// responses.

	// Message type categories.
	public static final int MSG_TYPE_NONE = 0;
	public static final int MSG_TYPE_INFO = 1;
	public static final int MSG_TYPE_WARNING = 2;
	public static final int MSG_TYPE_ERROR = 3;

	/**
	 * These severities step by 4 (0, 4, 8, 12) and are separate from the MSG_TYPE values 0 to 3.
	 */
	public static final int RSE_INFO = 0;
	public static final int RSE_WARNING = 4;
	public static final int RSE_ERROR = 8;
	public static final int RSE_SEVERE = 12;

	/**
	 * Each message type owns a block of 1000 numbers starting at (type - 1) * 1000, so info is 0
	 * to 999, warning 1000 to 1999 and error 2000 to 2999.
	 */
	public static final int RSE_INFO_BASE = (MSG_TYPE_INFO - 1) * 1000;
	public static final int RSE_INFO_NONE = RSE_INFO_BASE + 0;
	public static final int RSE_INFO_MSG = RSE_INFO_BASE + 1;
	public static final int RSE_INFO_MAX = RSE_INFO_BASE + 999;

	public static final int RSE_WARNING_BASE = (MSG_TYPE_WARNING - 1) * 1000;
	public static final int RSE_WARNING_MAX = RSE_WARNING_BASE + 999;

	public static final int RSE_ERROR_BASE = (MSG_TYPE_ERROR - 1) * 1000;
	/**
	 * With RSE_ERROR_BASE at 2000 this is 2001; the error codes that follow run to 2006, and
	 * RSE_ERROR_MAX is 2999.
	 */
	public static final int RSE_ERROR_EXCEPTION = RSE_ERROR_BASE + 1;
	public static final int RSE_ERROR_RESPONSE = RSE_ERROR_BASE + 2;
	public static final int RSE_ERROR_PROTOCOL = RSE_ERROR_BASE + 3;

	public static final int RSE_ERROR_CONNECT = RSE_ERROR_BASE + 4;
	public static final int RSE_ERROR_MSG = RSE_ERROR_BASE + 5;
	public static final int RSE_ERROR_COMMAND = RSE_ERROR_BASE + 6;
	public static final int RSE_ERROR_MAX = RSE_ERROR_BASE + 999;

	/**
	 * Uses a literal 4 as the type, since no MSG_TYPE constant has that value, so severe numbers
	 * occupy 3000 to 3999; for example, RSE_SEVERE_BADCOMMAND is 3003.
	 */
	public static final int RSE_SEVERE_BASE = (4 - 1) * 1000;
	public static final int RSE_SEVERE_EXCEPTION = RSE_SEVERE_BASE + 1;
	public static final int RSE_SEVERE_BADMSGNO = RSE_SEVERE_BASE + 2;
	public static final int RSE_SEVERE_BADCOMMAND = RSE_SEVERE_BASE + 3;
	public static final int RSE_SEVERE_MAX = RSE_SEVERE_BASE + 999;

	// String substitution keys.
	public static final char JES_MSG_ALIAS = '%';
	/**
	 * Adding the char to a String gives "%jes.msg.", and the keys below extend it; for example,
	 * JES_MSG_RC is "%jes.msg.rc".
	 */
	public static final String JES_MSG_PREFIX = JES_MSG_ALIAS + "jes.msg.";
	public static final String JES_MSG_MESSAGE = JES_MSG_PREFIX + "message";
	public static final String JES_MSG_REASON = JES_MSG_PREFIX + "reason";
	public static final String JES_MSG_RC = JES_MSG_PREFIX + "rc";
	public static final String JES_MSG_SUBSTITUTE = "{0}";
	public static final char JES_MSG_SEPARATOR = '.';

	// We have some special processing for line termination.
	public static final char NEW_LINE = '\n';
	/**
	 * The escape is the same '%' as JES_MSG_ALIAS, so ALT_NEW_LINE is the two characters "%n".
	 */
	public static final char NEW_LINE_ESCAPE = '%';
	public static final String ALT_NEW_LINE = NEW_LINE_ESCAPE + "n";
	public static final char CARRIAGE_RETURN = '\r';

	// Fetching and searching constants.
	public static final String SEARCH_RESULT_FILE = "SearchResult";
	public static final int KB_IN_BYTES = 1024;
	public static final int NUM_OF_KB = 4;
	/**
	 * 4 * 1024 gives 4096 bytes.
	 */
	public static final int DEFAULT_BUFFER_SIZE = (NUM_OF_KB * KB_IN_BYTES);

	// The Jmon listener port
	public static final String JOB_MONITOR_PORT = "job.monitor.port";

	public static final int MAX_NUDGES = 12;

	public static final String LOOPBACKIPV4 = "127.0.0.1";
	public static final String LOOPBACKIPV6 = "::1";
	
	//return from server jcl supported protocol
	public static final JmonProtocol retrieveJobSupportedProtocol = new JmonProtocol("0106"); 
	
	//server side support for new options for "searchplus"
	public static final JmonProtocol searchplusOptionsSupported = new JmonProtocol("0107");
	public static final String noSpoolOption = "-N"; //string used to enable this functionality
	
	/**
	 * Splits the same way into major "01" and minor "08", the highest feature level listed here.
	 */
	public static final JmonProtocol procStepAndDSIDSupportedProtocol = new JmonProtocol("0108");
}
