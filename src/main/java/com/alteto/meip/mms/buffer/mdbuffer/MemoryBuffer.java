/*
 * Contract for a named in-memory queue: insert single objects or arrays, and fetch one or a batch.
 */
package com.alteto.meip.mms.buffer.mdbuffer;

public interface MemoryBuffer
{
  public abstract String name();

  public abstract int size();

  public abstract void insert(Object obj);

  public abstract void insert(Object[] objs);

  public abstract Object fetch();

  public abstract Object[] fetch(int count);
}
