/*
 * RMI remote contract with a single call, toFront, that may throw RemoteException.
 */
package com.welvono.common;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteInterface extends Remote {

    public void toFront() throws RemoteException;
}
