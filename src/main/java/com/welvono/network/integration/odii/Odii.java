/*
 * Contract for a referral source: call login before getAllLpu or getReferrals; stopSearching cuts
 * a running referral search short, and logout ends the session.
 */
package com.welvono.network.integration.odii;

import com.welvono.network.exceptions.NetworkException;

import java.util.Date;
import java.util.List;

public interface Odii {
    String MIS_ODII_PREFIX = "odii";
    void stopSearching();
    void login() throws NetworkException;
    void logout();
    public List<Lpu> getAllLpu() throws NetworkException;
    List<OdiiMedicalReferral> getReferrals(Date searchingFrom, Date searchingTo, String medInstituteId, String code) throws NetworkException;
}
