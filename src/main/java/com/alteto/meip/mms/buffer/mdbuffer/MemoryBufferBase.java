/*
 * Implements MemoryBuffer as a first-in, first-out queue over an ArrayList, guarding each insert,
 * fetch and purge with a lock on the list itself. Messages go in at the tail and leave from index
 * 0. clearOverDue also removes entries by submit time, so every element must be an MMSMessage when
 * it is called. Other classes in the package lock the same list while walking it, so that lock is
 * shared between them.
 */
package com.alteto.meip.mms.buffer.mdbuffer;

import com.alteto.meip.mms.client.MMSMessage;
import com.alteto.meip.util.log.TraceFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MemoryBufferBase
  implements MemoryBuffer
{
  private static final String PN = "[MemoryBufferBase] ";
  protected String name = null;
  protected List list = null;

  public MemoryBufferBase() {
    this("memorybuffer");
  }

  public MemoryBufferBase(String _name) {
    this.list = new ArrayList();
    this.name = _name;
  }

  public String name()
  {
    return this.name;
  }

  public int size() {
    return this.list.size();
  }

  public void insert(Object obj) {
    // Null is ignored, so a null result from fetch can only mean an empty queue.
    if (obj == null)
      return;
    synchronized (this.list) {
      this.list.add(obj);
    }
  }

  public void insert(Object[] objs)
  {
    if ((objs == null) || (objs.length == 0))
      return;
    for (int i = 0; i < objs.length; i++)
      insert(objs[i]);
  }

  public Object fetch()
  {
    Object obj = null;
    synchronized (this.list) {
    // Returns null when the queue is empty. The check and the removal share one lock, so two
    // callers cannot take the same head element.
    if (size() <= 0)
      return obj;
      obj = this.list.get(0);
      this.list.remove(0);
    }
    return obj;
  }

  public Object[] fetch(int count)
  {
    Object[] objs = null;
    synchronized (this.list){
    // A count below 1 means take everything, and a count larger than the queue is cut to its size.
    // For example, fetch(10) on 3 entries returns an array of 3, and an empty queue yields a
    // zero-length array.
    if (count < 1)
      count = size();
    count = Math.min(count, size());
    objs = new Object[count];
	    for (int i = 0; i < count; i++) {
	      try {
	        objs[i] = this.list.get(0);
	        this.list.remove(0);
	      }catch (NoSuchElementException e){
	    	TraceFactory.getTrace().trace(PN + "[fetch(int count)] get objs e: "+e,8);
	    	TraceFactory.getTrace().trace(e,8);
	      }
	    }
	    return objs;
    }
  }
  public void clearOverDue(Date date){
	  synchronized (list) {
		  for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			  MMSMessage msg = (MMSMessage)iterator.next();
			  // Entries submitted strictly before date are removed through the iterator, which
			  // allows removal while the list is being walked.
			  if(msg.getSubmitTime().before(date)){
//					删除这条上行消息
					TraceFactory.getTrace().trace(PN + "[clearOverDue(Date date)] " +
					"clearBuffer: lost up msg for time before the date.the date is:" + date + ",the msg is:" +
					msg.toString(), 2);
					iterator.remove();
				}
			}
		}
  }
}
