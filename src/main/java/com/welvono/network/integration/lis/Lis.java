package com.welvono.network.integration.lis;

import com.welvono.network.exceptions.NetworkException;

import java.util.List;

/**
 * Laboratory information system interface
 */
public interface Lis {

    /**
     * Declared in an interface, so it is implicitly public, static and final, and shared by every
     * implementation.
     */
    String MIS_LIS_PREFIX = "lis";

    /**
     * Call this method for login into remote or local LIS
     */
    void login() throws NetworkException;

    /**
     * Call this method for logout from remote or local LIS
     */
    void logout() throws NetworkException;

    /**
     * Call this method get medical referrals data
     */
    List<LisMedicalReferral> getReferrals() throws NetworkException;
}
