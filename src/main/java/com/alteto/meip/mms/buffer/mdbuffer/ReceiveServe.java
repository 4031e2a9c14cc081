/*
 * Contract for retrieving buffered incoming messages by function id, optionally narrowed by a
 * pattern id.
 */
package com.alteto.meip.mms.buffer.mdbuffer;

import com.alteto.meip.mms.client.MMSMessage;

public interface ReceiveServe
{
  public abstract MMSMessage[] fetchByFun(String funcid);

  public abstract MMSMessage[] fetchByPatternFun(String patternid, String funcid);
}
