/*
 * Contract for a source that fetches medical referrals, possibly failing with NetworkException.
 */
package com.welvono.network.integration.sparm;

import com.welvono.network.exceptions.NetworkException;

import java.util.List;

public interface Sparm {
    List<SparmMedicalReferral> getReferrals() throws NetworkException;
}
