/*
 * Names three request states: INIT, REQ_OK and DESTROYED.
 */
package com.ibm.security.krb5;

public enum RequestState
{
    INIT, REQ_OK, DESTROYED
}
