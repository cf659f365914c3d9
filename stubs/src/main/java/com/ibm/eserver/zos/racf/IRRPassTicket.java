// Stand-in for the RACF pass ticket service (a z/OS host service): gives a one-time 8-character ticket.
package com.ibm.eserver.zos.racf;

import java.security.SecureRandom;

public class IRRPassTicket {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public String generate(String userid, String applid) throws IRRPassTicketGenerationException {
        if (userid == null || userid.isEmpty() || applid == null || applid.isEmpty()) {
            throw new IRRPassTicketGenerationException("SafRc=8, racfRc=8 racfRsn=16");
        }
        SecureRandom random = new SecureRandom();
        StringBuilder ticket = new StringBuilder();
        // Random in this stub, unlike RACF, which derives a ticket from userid, applid, key and
        // time.
        for (int i = 0; i < 8; i++) {
            ticket.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return ticket.toString();
    }
}
