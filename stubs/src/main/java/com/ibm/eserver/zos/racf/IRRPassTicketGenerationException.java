// Stand-in for the RACF pass ticket service's failure; its text is the SAF and RACF codes.
package com.ibm.eserver.zos.racf;

public class IRRPassTicketGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public IRRPassTicketGenerationException(String codes) {
        super(codes);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
