/*
 * The superclass constructor exports the object on the port before any registry work.
 */
package com.alteto.meip.util.net.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

/**
 * 在指定端口导出的RMI服务: 在同一端口建立(或找到)RMI注册表, 并以给定名称绑定自身.
 */
public class RMIServer extends UnicastRemoteObject {

    public RMIServer(int port, String name) throws RemoteException {
        super(port);
        Registry registry;
        try {
            // If creating fails, as when a registry already holds the port, the registry at that
            // port on this host is used.
            registry = LocateRegistry.createRegistry(port);
        } catch (ExportException e) {
            registry = LocateRegistry.getRegistry(port);
        }
        registry.rebind(name, this);
    }
}
