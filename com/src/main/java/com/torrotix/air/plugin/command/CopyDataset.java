/*
 * Builds and runs an IEBCOPY job that copies members from one or more source partitioned datasets
 * into a target dataset, after checking the inputs against the system with JZOS dataset lookups.
 * execute writes 80-byte IEBCOPY control statements to a temporary SYSIN file. It then writes a
 * temporary REXX script that allocates SYSIN, one INDDn per source line, SYSUT2 for the target and
 * a SYSPRINT file, runs IEBCOPY and frees the DDs, and starts that script as a process. The INDDn
 * numbers in SYSIN and in the script both come from the source line index, so the two must stay in
 * step. It returns 0 only when the script exits with 0, and 8 for every validation or runtime
 * failure.
 */
package com.torrotix.air.plugin.command;

import com.ibm.jzos.ZFile;
import com.ibm.torrotix.zos.common.util.GenericHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CopyDataset {

	/**
	 * execute reads sourcePDS, toPDS, includeMembers, excludeMembers and isLoadModule from this;
	 * the first four are trimmed and uppercased as soon as they are read.
	 */
	private Properties inputProperties;
	private Properties outputProperties;
	
	public CopyDataset(Properties inputProps, Properties outputProps) {
		inputProperties = inputProps;
		outputProperties = outputProps;
	}
	public int execute()
	{ 
		// ERR_CODE is the single failure code returned on every error path; LRECL is the width
		// every SYSIN record is padded to; LINE_SEPERATOR splits the multi-line inputs into one
		// entry per line.
		int ERR_CODE = 8;
		int LRECL = 80;
		String LINE_SEPERATOR = System.getProperty("line.separator");
		BufferedWriter scriptWriter = null;
		BufferedWriter sysinWriter = null;
		try
		{
			String fromPDS =inputProperties.getProperty("sourcePDS").toUpperCase().trim();
			// Quotes are stripped so the name can be compared with each cleaned source name and
			// re-quoted later in the ALLOC command.
			String toPDS = inputProperties.getProperty("toPDS").toUpperCase().trim().replace("'", "");
			String includeMembers = inputProperties.getProperty("includeMembers").trim().toUpperCase();
			String excludeMembers = inputProperties.getProperty("excludeMembers").trim().toUpperCase();
			// Boolean.valueOf yields true only for "true" in any case, so a missing or other value
			// selects a plain COPY.
			boolean isLoadModule = Boolean.valueOf(inputProperties.getProperty("isLoadModule"));
			
			// From inputs
			if (GenericHelper.isNullOrEmpty(fromPDS))
			{
				System.out.println(" [Error] Input 'From PDS' is either empty or null.");
				return ERR_CODE;
			}
			
			// To inputs
			if (GenericHelper.isNullOrEmpty(toPDS))
			{
				System.out.println(" [Error] Input 'To PDS' is either empty or null.");
				return ERR_CODE;
			}
			// Existence is checked on the quoted form built by getSlashSlashQuotedDSN, which is
			// what ZFile.dsExists is given here.
			String zFileDsn = ZFile.getSlashSlashQuotedDSN(toPDS, true);
			if(!ZFile.dsExists(zFileDsn))
			{
				System.out.println(" [Error] 'To PDS' dataset " + toPDS + " does not exist.");
				return ERR_CODE;
			}
			
			// Only one of the two may be set, since each adds its own SELECT or EXCLUDE statements
			// to the same copy step.
			if (!GenericHelper.isNullOrEmpty(includeMembers) && !GenericHelper.isNullOrEmpty(excludeMembers))
			{
				System.out.println(" [Error] Inputs 'Include Members' and 'Exclude Members' are mutually exclusive.");
				return ERR_CODE;
			}
			
			// An empty string contains neither wildcard, so an unused include or exclude input
			// passes both checks.
			if (includeMembers.contains("*") || includeMembers.contains("%"))
			{
				System.out.println(" [Error] Wildcards are not supported in member name. Input 'Include Members' contains wildcard '*' or '%'.");
				return ERR_CODE;
			}
			
			if (excludeMembers.contains("*") || excludeMembers.contains("%"))
			{
				System.out.println(" [Error] Wildcards are not supported in member name. Input 'Exclude Members' contains wildcard '*' or '%'.");
				return ERR_CODE;
			}
			
			// Creating SYSIN file
			File sysinFile = File.createTempFile("COPY", ".SYSIN");
			sysinFile.deleteOnExit();
			sysinWriter = new BufferedWriter(new FileWriter(sysinFile.getAbsolutePath()));
			Set<String> inputDsnSet = new HashSet<String>();
			if (isLoadModule)
			{
				// Statements are appended with no line breaks; right-padding each to exactly 80
				// characters makes the file a run of fixed-length card images. COPYMOD is written
				// for load modules and COPY otherwise.
				sysinWriter.append(StringUtils.rightPad("COPERST1 COPYMOD OUTDD=SYSUT2",LRECL));
			}
			else
			{
				sysinWriter.append(StringUtils.rightPad("COPERST1 COPY OUTDD=SYSUT2",LRECL));
			}
			
			// Each line is one input dataset, NAME or NAME,R. Example: "A.LOAD" then "B.LOAD,R"
			// gives INDD=(INDD0) followed by INDD=((INDD1,R)), the R asking IEBCOPY to replace
			// same-named members.
			String[] fromPDSlines = fromPDS.split(LINE_SEPERATOR);
			for (int i = 0; i < fromPDSlines.length; i++)
			{
				fromPDSlines[i].trim();
				String[] fromPDSLine = fromPDSlines[i].split(",");
				// The input was uppercased at read time, so only an uppercase R needs matching.
				if (fromPDSLine.length == 2 && fromPDSLine[1].trim().equals("R"))
				{
					sysinWriter.append(StringUtils.rightPad("              INDD=((INDD" + i +",R))",LRECL));
				}
				else if (fromPDSLine.length == 1)
				{
					sysinWriter.append(StringUtils.rightPad("              INDD=(INDD" + i +")",LRECL));
				}
				else
				{
					// Any other comma count, such as NAME,R,X, lands here.
					System.out.println(" [Error] Incorrect format at line no. " + (i+1) + " in 'From PDS'. It must be either \"PDS-NAME (or) PDS-NAME,R\" .");
					sysinWriter.close();
					return ERR_CODE;
				}
				String inputDsn  = fromPDSLine[0].trim().replace("'", "");
				
				if(GenericHelper.isNullOrEmpty(inputDsn))
				{
					System.out.println(" [Error] Input 'From PDS' dataset at line no. " + (i+1) + " is either empty or null.");
					sysinWriter.close();
					return ERR_CODE;
				}
				// Duplicates are rejected so each dataset maps to one INDD, which lets the FREE
				// loop count entries from the set.
				if (inputDsnSet.contains(inputDsn))
				{
					System.out.println(" [Error] Duplicate entry found for dataset " + inputDsn + " in 'From PDS' input.");
					sysinWriter.close();
					return ERR_CODE;
				}
				if (inputDsn.equals(toPDS))
				{
					System.out.println(" [Error] Inputs 'From PDS' and 'To PDS' have same dataset " + inputDsn);
					sysinWriter.close();
					return ERR_CODE;
				}

				String zInputDsn = ZFile.getSlashSlashQuotedDSN(inputDsn, true);
				if(!ZFile.dsExists(zInputDsn))
				{
					System.out.println(" [Error] Dataset "+ inputDsn +" at line no. " + (i+1) + " in 'From PDS' input does not exist.");
					sysinWriter.close();
					return ERR_CODE;
				}
				
				// The cleaned, unquoted name replaces the raw line so the allocation loop below
				// can quote it again.
				fromPDSlines[i] = inputDsn;
				inputDsnSet.add(inputDsn);
			}
			
			
			// Creating SYSPRINT
			File sysprintFile = File.createTempFile("COPY", ".SYSPRINT");
			sysprintFile.deleteOnExit();
			//creating REXX file
			File scriptFile = File.createTempFile("COPY", ".rexx");
			scriptFile.deleteOnExit();
			scriptWriter = new BufferedWriter(new FileWriter(scriptFile.getCanonicalPath()));
			scriptWriter.append("/* rexx */\n");
			scriptWriter.append("userid = USERID()\n");
			scriptWriter.append("ADDRESS TSO\n");
			// SYSIN is allocated read-only from the temp file, so the file must be fully written
			// before the script runs.
			scriptWriter.append("\"ALLOC PATH('"+sysinFile.getCanonicalPath()+"') DDNAME(SYSIN) PATHDISP(keep,keep) PATHOPTS(ORDONLY) PATHMODE(SIRUSR) \"\n");
			scriptWriter.append("if rc <> 0 then do\n");
			scriptWriter.append("    say 'Error allocating SYSIN for IEBCOPY '\n");
			scriptWriter.append("    return 8\n");
			scriptWriter.append("end\n");

			//From PDS DD allocation
			for (int i = 0; i < fromPDSlines.length; i++)
			{
				String inDsnName = fromPDSlines[i];
				inDsnName = "'"+inDsnName+"'";
				scriptWriter.append("\"ALLOC DATASET(" + inDsnName + ") DDNAME(INDD"+ i +") SHR  REUSE\"\n");
				scriptWriter.append("say \"Allocation for data set " + inDsnName + " ends with \"rc\n");
				scriptWriter.append("if rc <> 0 then return 8\n");
			}
			
			//To PDS DD allocation
			scriptWriter.append("\"ALLOC DATASET('" + toPDS + "') DDNAME(SYSUT2) SHR  REUSE\"\n");
			scriptWriter.append("if rc <> 0 then do\n");
			scriptWriter.append("    say 'Error allocating DD for To PDS'\n");
			scriptWriter.append("    return 8\n");
			scriptWriter.append("end\n");
			
			// SYSPRINT goes to the temp file that is read back and printed after the process ends.
			scriptWriter.append("\"ALLOC PATH('"+sysprintFile.getCanonicalPath()+"') DDNAME(SYSPRINT) FILEDATA(TEXT) "
							    +"pathdisp(keep,keep) pathopts(owronly,ocreat) PATHMODE(SIRUSR)\"\n");
			
			//IEBCOPY
			scriptWriter.append("ADDRESS TSO 'LISTALC STATUS'\n");
			scriptWriter.append("ADDRESS TSO 'IEBCOPY'\n");
			// exitRC keeps IEBCOPY's rc before the FREE commands overwrite rc, and the script
			// returns it.
			scriptWriter.append("exitRC =rc\n");
			scriptWriter.append("if rc <> 0 then say 'Error executing IEBCOPY'\n");
			
			//FREE DD
			for (int i = 0; i < inputDsnSet.size(); i++)
			{
				scriptWriter.append("\"FREE DDNAME(INDD" + i + ")\"\n");
			}
			scriptWriter.append("\"FREE DDNAME(SYSUT2) \"\n");
			scriptWriter.append("if rc <> 0 then say 'Error free To PDS'\n");
			scriptWriter.append("\"FREE DDNAME(SYSPRINT) \"\n");
			scriptWriter.append("\"FREE DDNAME(SYSIN) \"\n");
			scriptWriter.append("return exitRC\n");
	
			// Member statements follow the INDD statements in SYSIN; both writers are still open
			// here, so each failure below closes both.
			if (!GenericHelper.isNullOrEmpty(includeMembers))
			{
				String[] includeMemberLines = includeMembers.split(LINE_SEPERATOR);
				for (int i = 0; i < includeMemberLines.length; i++)
				{
					String includeMemberLine = includeMemberLines[i].trim();
					
					// Checked before splitting because String.split drops trailing empty strings,
					// so "MEM1," would become just ["MEM1"] and pass as a plain name.
					if (includeMemberLine.startsWith(",") || includeMemberLine.endsWith(","))
					{
						System.out.println(" [Error] Input 'Include Members' at line no. "+ (i+1) + " has incorrect data.");
						sysinWriter.close();
						scriptWriter.close();
						return ERR_CODE;
					}

					// Example: "OLD,NEW" gives 2 parts, while "OLD,NEW,R" or "OLD,,R" give 3 with
					// R checked; each is written whole as SELECT MEMBER=((OLD,NEW,R)), and 4 or
					// more parts are rejected.
					String[] includeMemberLineParms = includeMemberLine.split(",");
					if (includeMemberLineParms.length > 1)
					{
						if (includeMemberLineParms.length == 3)
						{
							String replaceOption = includeMemberLineParms[2];
							if (!replaceOption.equals("R"))
							{
								System.out.println(" [Error] Member in input 'Include Members' at line no. "+ (i+1) + " has incorrect replace parameter.");
								sysinWriter.close();
								scriptWriter.close();
								return ERR_CODE;
							}
						}
						
						if (includeMemberLineParms.length == 2 || includeMemberLineParms.length == 3)
						{
							sysinWriter.append(StringUtils.rightPad("         SELECT MEMBER=((" + includeMemberLine + "))",LRECL));
						}
						else
						{
							System.out.println(" [Error] Member in input 'Include Members' has incorrect format at line no. " + (i+1) + 
											  ". It must be either \"MEMBER-NAME (or) MEMBER-NAME, NEW-MEMBER-NAME[, R] (or) MEMBER-NAME,,R\" .");
							sysinWriter.close();
							scriptWriter.close();
							return ERR_CODE;
						}
					}
					else if(GenericHelper.isNullOrEmpty(includeMemberLine))
					{
						System.out.println(" [Error] Member in input 'Include Members' at line no. "+ (i+1) + " is either empty or null.");
						sysinWriter.close();
						scriptWriter.close();
						return ERR_CODE;
					}
					else
					{
						// A single name becomes SELECT MEMBER=NAME.
						sysinWriter.append(StringUtils.rightPad("         SELECT MEMBER="+ includeMemberLine ,LRECL));	
					}
				}
			}
			else if (!GenericHelper.isNullOrEmpty(excludeMembers))
			{
				String[] excludeMemberLines = excludeMembers.split(LINE_SEPERATOR);
				for (int i = 0; i < excludeMemberLines.length; i++)
				{
					String excludeMemberLine = excludeMemberLines[i].trim();
					
					if(GenericHelper.isNullOrEmpty(excludeMemberLine))
					{
						System.out.println(" [Error] Member in input 'Exclude Members' at line no. "+ (i+1) + " is either empty or null.");
						sysinWriter.close();
						scriptWriter.close();
						return ERR_CODE;
					}
					// Each non-empty line is written as EXCLUDE MEMBER=NAME with no further format
					// check.
					sysinWriter.append(StringUtils.rightPad("        EXCLUDE MEMBER="+excludeMemberLine,LRECL));
					
				}
			}
			
			// closing BufferedWriters 
			scriptWriter.close();
			sysinWriter.close();
			
			// making rexx script executable
			scriptFile.setExecutable(true);

			// Executing rexx script
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command(scriptFile.getCanonicalPath());
			// stderr joins stdout, so a script that fills it cannot block while stdout is read
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			StringBuilder output = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int exitVal ;
			String line;
			output.append("out:\n");
			// Standard output, which carries stderr too, is drained fully before waitFor so the
			// child cannot block on a full pipe.
			while ((line = reader.readLine())!= null) {
			    output.append(line + "\n");
			}
			reader.close();
			// This is the script's exit value: IEBCOPY's rc saved in exitRC, or 8 from a failed
			// allocation.
			exitVal = process.waitFor();
			
			// read through SYSPRINT file	
			System.out.println(" [SYSPRINT OUTPUT] ");
			// SYSPRINT is printed whatever the exit value, so IEBCOPY's report is shown on failure
			// too.
			BufferedReader br = new BufferedReader(new FileReader(sysprintFile));
			String st;
			while ((st = br.readLine()) != null)
			    System.out.println(st);
			br.close();
			
			// Delete file when the JVM terminate
			scriptFile.deleteOnExit();
			sysinFile.deleteOnExit();
			sysprintFile.deleteOnExit();
			
			// Any nonzero exit, including 4, ends as ERR_CODE.
			if (exitVal == 0)
			{
				System.out.println( "Copy data set completed.");
				System.out.println(output.toString());
				System.out.println("The rexx script is executed successfully.");
				return 0;
			}
			else
			{
				System.out.println(output);
				System.out.println("Program terminated with return code "+ exitVal);
				return ERR_CODE;
			}
		}
		catch (Exception e)
		{
			// If closing a writer fails, that stack trace is printed and the method returns at
			// once without printing the original exception.
			if (scriptWriter != null)
			{
				try {
					scriptWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					return ERR_CODE;
				}
			}
			
			if (sysinWriter != null)
			{
				try {
					sysinWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					return ERR_CODE;
				}
			}
			
			e.printStackTrace();
			return ERR_CODE;
		}
	}
}
