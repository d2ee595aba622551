package com.welvono.network.integration.bakulev;

import com.welvono.network.exceptions.NetworkException;

import java.util.List;

public interface Bakulev {
    String MIS_BAKULEV_PREFIX = "bakulev";

    void stopSearching();

    void login() throws NetworkException;

    void logout() throws NetworkException;

    /**
     * get bakulev referrals
     *
     * @param cabinetId cabinet id.
     * @return List<BakulevMedicalReferral> A list of medical referrals.
     */
    List<BakulevMedicalReferral> getReferrals(final String cabinetId) throws NetworkException;
}
