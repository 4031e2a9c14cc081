/*
 * Client-side proxy for MMSService that forwards each of the four methods to a remote RMIImpl
 * through its RemoteRef. When the static initializer finds the reflective RemoteRef.invoke
 * overload, each method passes a Method handle, boxed arguments and a per-method hash. Otherwise
 * it opens a RemoteCall with an operation number and the interface hash, writes the arguments,
 * invokes, reads the result and calls done. RuntimeException, RemoteException and MMSException
 * reach the caller unchanged, and any other checked exception is wrapped in UnexpectedException.
 * Shared static state, the useNewInvoke flag and the Method handles, is set once during class
 * initialization.
 */
package com.alteto.meip.mms.RMI;

import com.alteto.meip.mms.client.MMSException;
import com.alteto.meip.mms.client.MMSMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIImpl_Stub extends RemoteStub
  implements MMSService, Remote
{
  /**
   * Index is the operation number used by newCall on the legacy path and must match the skeleton's
   * table order.
   */
  private static final Operation[] operations = { new Operation("com.alteto.meip.mms.client.MMSMessage receive(java.lang.String, int, java.lang.String)[]"), new Operation("com.alteto.meip.mms.client.MMSMessage recvByPatternFun(java.lang.String, java.lang.String, int)[]"), new Operation("int send(com.alteto.meip.mms.client.MMSMessage)"), new Operation("java.lang.String sendEx(com.alteto.meip.mms.client.MMSMessage)") };

  private static final long interfaceHash = -2384832820160888266L;
  /**
   * RemoteStub is Serializable, and this fixed id keeps the stub's serialized form stable across
   * builds.
   */
  private static final long serialVersionUID = 2L;
  /**
   * Chosen once in the static initializer; it stays false when the four-argument invoke overload
   * or any MMSService method cannot be found.
   */
  private static boolean useNewInvoke;
  /**
   * Method handles on MMSService, used only when useNewInvoke is true; they stay null until the
   * initializer resolves them.
   */
  private static Method $method_receive_0;
  private static Method $method_recvByPatternFun_1;
  private static Method $method_send_2;
  private static Method $method_sendEx_3;
  /**
   * Class objects cached lazily by the conditional expressions in the static initializer, so each
   * name is looked up once.
   */
  static Class mmsServiceClass;
  static Class stringClass;
  static Class mmsMessageClass;

  public RMIImpl_Stub()
  {
  }

  /**
   * The ref given here backs every this.ref call in the methods below.
   */
  public RMIImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }

  public MMSMessage[] receive(String first, int number, String second)
    throws MMSException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Object[] args = new Object[3];
        args[0] = first;
        // The reflective invoke takes Object[], so the int is boxed.
        args[1] = new Integer(number);
        args[2] = second;
        // The hash identifies the method on its own; the skeleton maps this value to case 0.
        Object result = this.ref.invoke(this, $method_receive_0, args, -5253257189048251162L);
        return ((MMSMessage[])result);
      }
      // Operation 0 with the interface hash; the skeleton checks the hash and dispatches on the
      // number.
      RemoteCall call = this.ref.newCall(this, operations, 0, -2384832820160888266L);
      try
      {
        ObjectOutput out = call.getOutputStream();
        // Write order String, int, String must match the skeleton's reads.
        out.writeObject(first);
        out.writeInt(number);
        out.writeObject(second);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      // Sends the call and waits; a failure on the server surfaces as an exception thrown from
      // here.
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        MMSMessage[] messages = (MMSMessage[])in.readObject();
        return messages;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        // Runs after the result is read, whether reading succeeds or fails.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // Declared exception types are rethrown unchanged so callers see the server's original
      // failure.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (MMSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any other checked exception, such as one the server threw that the interface does not
      // declare, is wrapped so the method's throws clause holds.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public MMSMessage[] recvByPatternFun(String first, String second, int number)
    throws MMSException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Object[] args = new Object[3];
        args[0] = first;
        args[1] = second;
        // Argument order is String, String, int, unlike receive, following the MMSService
        // signature.
        args[2] = new Integer(number);
        Object result = this.ref.invoke(this, $method_recvByPatternFun_1, args, -3499328607762155490L);
        return ((MMSMessage[])result);
      }
      RemoteCall call = this.ref.newCall(this, operations, 1, -2384832820160888266L);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(first);
        out.writeObject(second);
        out.writeInt(number);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        MMSMessage[] messages = (MMSMessage[])in.readObject();
        return messages;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (MMSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public int send(MMSMessage message)
    throws MMSException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Object[] args = new Object[1];
        args[0] = message;
        Object result = this.ref.invoke(this, $method_send_2, args, -3143986939081081416L);
        // The reflective path returns the int boxed as an Integer, which is unboxed here.
        return ((Integer)result).intValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 2, -2384832820160888266L);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(message);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        // Reads the primitive that the skeleton wrote with writeInt.
        int result = in.readInt();
        return result;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (MMSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String sendEx(MMSMessage message)
    throws MMSException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Object[] args = new Object[1];
        args[0] = message;
        Object result = this.ref.invoke(this, $method_sendEx_3, args, 541064545300925975L);
        // The reflective path returns the deserialized String directly.
        return ((String)result);
      }
      RemoteCall call = this.ref.newCall(this, operations, 3, -2384832820160888266L);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(message);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        String result = (String)in.readObject();
        return result;
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (MMSException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the NoSuchMethodException
   * handler in the initializer does not catch it.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Uses the hash-based RemoteRef.invoke when available, otherwise falls back to newCall/invoke(call)
  static
  {
    try
    {
      // Parameter list Remote, Method, Object[], long; getMethod throws NoSuchMethodException if
      // RemoteRef has no such invoke.
      Class[] invokeParams = new Class[4];
      invokeParams[0] = class$("java.rmi.Remote");
      invokeParams[1] = class$("java.lang.reflect.Method");
      invokeParams[2] = class$("[Ljava.lang.Object;");
      invokeParams[3] = Long.TYPE;
      class$("java.rmi.server.RemoteRef").getMethod("invoke", invokeParams);
      // Set before the MMSService lookups; if any of them throws NoSuchMethodException, the
      // handler turns it back off.
      useNewInvoke = true;
      // Looks up receive(String, int, String); the parameter types must match the interface
      // exactly for getMethod to succeed.
      $method_receive_0 = (mmsServiceClass != null ? mmsServiceClass : (mmsServiceClass = class$("com.alteto.meip.mms.RMI.MMSService"))).getMethod("receive", new Class[] { stringClass != null ? stringClass : (stringClass = class$("java.lang.String")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = class$("java.lang.String")) });

      $method_recvByPatternFun_1 = (mmsServiceClass != null ? mmsServiceClass : (mmsServiceClass = class$("com.alteto.meip.mms.RMI.MMSService"))).getMethod("recvByPatternFun", new Class[] { stringClass != null ? stringClass : (stringClass = class$("java.lang.String")), stringClass != null ? stringClass : (stringClass = class$("java.lang.String")), Integer.TYPE });

      $method_send_2 = (mmsServiceClass != null ? mmsServiceClass : (mmsServiceClass = class$("com.alteto.meip.mms.RMI.MMSService"))).getMethod("send", new Class[] { mmsMessageClass != null ? mmsMessageClass : (mmsMessageClass = class$("com.alteto.meip.mms.client.MMSMessage")) });

      $method_sendEx_3 = (mmsServiceClass != null ? mmsServiceClass : (mmsServiceClass = class$("com.alteto.meip.mms.RMI.MMSService"))).getMethod("sendEx", new Class[] { mmsMessageClass != null ? mmsMessageClass : (mmsMessageClass = class$("com.alteto.meip.mms.client.MMSMessage")) });
    }
    catch (NoSuchMethodException e)
    {
      // Every method then takes the newCall / invoke(call) / done path.
      useNewInvoke = false;
    }
  }
}
