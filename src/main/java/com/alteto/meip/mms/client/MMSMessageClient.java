package com.alteto.meip.mms.client;

import com.alteto.meip.mms.RMI.MMSService;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class MMSMessageClient {

    private String host = null;
    private int port = 0;
    private String userId = null;
    private String password = null;

    public MMSMessageClient(String host, int port, String userId, String password) throws RemoteException {
        this.host = host;
        this.port = port;
        this.userId = userId;
        this.password = password;

    }

    /**
     * Returns Define.FAILED with no network call when host or userId is null or port is 0;
     * password is never checked. NotBoundException and MalformedURLException become MMSException,
     * while a RemoteException from the lookup or from the remote send passes straight to the
     * caller.
     */
    public final int send(MMSMessage msg) throws RemoteException, MMSException {
        if (host == null || port == 0 || userId == null) {
            return Define.FAILED;
        }
        MMSService ms = null;
        try {
            ms = (MMSService) Naming.lookup("rmi://" + host + ":" + port + "/" + MMSService.SERVICE_NAME);
        } catch (NotBoundException e) {
            throw new MMSException("Can not find RMI Server!");
        } catch (MalformedURLException ee) {
            throw new MMSException("RMI server url Error!");
        }
        return ms.send(msg);
    }
}
