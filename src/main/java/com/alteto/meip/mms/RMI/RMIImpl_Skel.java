/*
 * Server-side dispatcher that turns one incoming RemoteCall into a call on an RMIImpl. It first
 * picks an operation index, either from the per-method hash or from the operation number. It then
 * reads that operation's arguments in a fixed order, releases the input stream, runs the
 * implementation method and writes the return value to the result stream. The operation table, the
 * hashes and the argument order must match RMIImpl_Stub exactly, or calls will fail to unmarshal
 * or will reach the wrong method.
 */
package com.alteto.meip.mms.RMI;

import com.alteto.meip.mms.client.MMSMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RMIImpl_Skel
  implements Skeleton
{
  /**
   * Array position is the operation number: 0 receive, 1 recvByPatternFun, 2 send, 3 sendEx, the
   * same order the stub passes to newCall.
   */
  private static final Operation[] operations = { new Operation("com.alteto.meip.mms.client.MMSMessage receive(java.lang.String, int, java.lang.String)[]"), new Operation("com.alteto.meip.mms.client.MMSMessage recvByPatternFun(java.lang.String, java.lang.String, int)[]"), new Operation("int send(com.alteto.meip.mms.client.MMSMessage)"), new Operation("java.lang.String sendEx(com.alteto.meip.mms.client.MMSMessage)") };

  private static final long interfaceHash = -2384832820160888266L;

  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // A negative operation number means the caller identifies the method by its hash
    int method = 0;
    if (opnum < 0)
    {
      // Each constant equals the hash RMIImpl_Stub passes to RemoteRef.invoke for that method; for
      // example, its receive passes -5253257189048251162L, which selects case 0.
      if (hash == -5253257189048251162L)
        method = 0;
      else if (hash == -3499328607762155490L)
        method = 1;
      else if (hash == -3143986939081081416L)
        method = 2;
      else if (hash == 541064545300925975L)
        method = 3;
      else
        throw new UnmarshalException("invalid method hash");
    }
    else
    {
      // On the operation-number path, only the interface hash is checked, and opnum is then used
      // as is; a value outside 0–3 falls through to the default branch.
      if (hash != -2384832820160888266L)
        throw new SkeletonMismatchException("interface hash mismatch");

      method = opnum;
    }
    // Throws ClassCastException if the exported object is not an RMIImpl.
    RMIImpl impl = (RMIImpl)remote;
    switch (method)
    {
    case 0:
    {
      String first;
      int number;
      String second;
      try
      {
        // Reads must follow the stub's write order (String, int, String); reordering either side
        // misreads the stream.
        ObjectInput in = call.getInputStream();
        first = (String)in.readObject();
        number = in.readInt();
        second = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        // Releasing in finally frees the input stream on success and on failure, before the
        // implementation runs.
        call.releaseInputStream();
      }
      // Exceptions thrown by the implementation are not caught here; they propagate out of
      // dispatch.
      MMSMessage[] messages = impl.receive(first, number, second);
      try
      {
        // Passing true marks the result as a normal return rather than an exception.
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(messages);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 1:
    {
      String first;
      String second;
      int number;
      try
      {
        // Read order here is String, String, int, unlike receive; it must match the stub's
        // recvByPatternFun.
        ObjectInput in = call.getInputStream();
        first = (String)in.readObject();
        second = (String)in.readObject();
        number = in.readInt();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      MMSMessage[] messages = impl.recvByPatternFun(first, second, number);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(messages);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 2:
    {
      MMSMessage message;
      try
      {
        ObjectInput in = call.getInputStream();
        message = (MMSMessage)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      int result = impl.send(message);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        // Written as a primitive int, which the stub's send reads back with readInt.
        out.writeInt(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    case 3:
    {
      MMSMessage message;
      try
      {
        ObjectInput in = call.getInputStream();
        message = (MMSMessage)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      String result = impl.sendEx(message);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    }
    default:
      // Reached, for example, by opnum 4 with a matching interface hash.
      throw new UnmarshalException("invalid method number");
    }
  }

  public Operation[] getOperations()
  {
    // Callers get a copy, so they cannot replace entries in the shared static table.
    return ((Operation[])operations.clone());
  }
}
