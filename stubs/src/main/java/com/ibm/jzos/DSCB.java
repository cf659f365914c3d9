// Stand-in for a z/OS data set control block of the com.ibm.jzos classes.
package com.ibm.jzos;

public class DSCB {
}
