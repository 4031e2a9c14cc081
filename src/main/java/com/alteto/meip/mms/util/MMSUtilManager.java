/*
 * Splits one MMS message into several so that no message carries more than splitCount receivers
 * across To, Cc and Bcc together, and removes repeated receivers from a message's lists. splitMMS
 * places To, then Cc, then Bcc, each time passing splitReciever the number of receivers already on
 * the current last message so its first chunk only fills the gap. The input message is changed in
 * place and comes back as the final element of the result. clearSameReceivers first removes
 * repeats inside each list through removeDuplicate, then deleteSame keeps each address only in the
 * highest of To, Cc and Bcc.
 */
package com.alteto.meip.mms.util;

import com.alteto.meip.mms.client.MMSMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MMSUtilManager {
    /**
     * Upper bound on receivers per message, To, Cc and Bcc counted together; every chunk size in
     * splitReciever derives from it.
     */
    private static int splitCount = 10 ;//默认是10
	public MMSUtilManager() {
    }

    /**
     * 根据彩信接收人列表大小拆分彩信
     * @param msg MMSMessage
     */
    public static MMSMessage[] splitMMS(MMSMessage msg) throws Exception{
        MMSMessage[] msgs = null ;

        // A null message yields an empty array, not null.
        if(msg == null) {
            return new MMSMessage[0] ;
        }

        int recieveCount = 0 ;//已放入最后一封彩信的收件人数量
        ArrayList list = new ArrayList() ;
        List receiverList = msg.getToList() ;
        if(receiverList != null) {
            // useCount is 0 because To is placed first; a null result means To fits in one message
            // and stays on msg untouched.
            ArrayList[] afterRecieverss =  splitReciever(receiverList, 0) ;

            if(afterRecieverss != null) {
                // Every chunk but the last becomes its own clone carrying only To; the last chunk
                // stays on msg so Cc and Bcc can top it up. For example, 25 To receivers give
                // clones of 10 and 10, and msg keeps 5.
                for(int i = 0 ; i < afterRecieverss.length - 1 ; i++) {
                    MMSMessage newMsg = (MMSMessage)msg.clone() ;
                    newMsg.setCcList(null) ;
                    newMsg.setBccList(null) ;
                    newMsg.setToList(afterRecieverss[i]) ;
                    list.add(newMsg) ;
                }
                recieveCount = afterRecieverss[afterRecieverss.length - 1].size() ;
                msg.setToList(afterRecieverss[afterRecieverss.length - 1]) ;
            } else {
                recieveCount = receiverList.size() ;
            }
        }

        receiverList = msg.getCcList() ;
        if(receiverList != null) {
            // Cc counts from the receivers already on msg: with 5 To left and 26 Cc, the chunks
            // are 5, 10, 10 and 1.
            ArrayList[] afterRecieverss =  splitReciever(receiverList, recieveCount) ;
            if(afterRecieverss != null) {
                for(int i = 0 ; i < afterRecieverss.length - 1 ; i++) {
                    MMSMessage newMsg = (MMSMessage)msg.clone() ;
                    // Only the first Cc clone shares a message with the remaining To receivers;
                    // later clones and msg itself drop To, so those receivers get one copy.
                    if(i > 0) {
                        newMsg.setToList(null) ;
                        msg.setToList(null) ;
                    }
                    // Bcc is left to the next phase, which works from msg's full Bcc list.
                    newMsg.setBccList(null) ;
                    newMsg.setCcList(afterRecieverss[i]) ;
                    list.add(newMsg) ;
                }
                // msg now holds only the last Cc chunk, and To has gone out with the first clone,
                // so the count restarts from that chunk's size.
                recieveCount = afterRecieverss[afterRecieverss.length - 1].size() ;
                msg.setCcList(afterRecieverss[afterRecieverss.length - 1]) ;
                msg.setToList(null) ;
            } else {
                // Cc fits beside what msg already holds, so both lists stay and their sizes add up
                // for the Bcc phase.
                recieveCount += receiverList.size() ;
            }
        }

        receiverList = msg.getBccList() ;
        if(receiverList != null) {
            // Same pattern as Cc: the first clone keeps msg's current To and Cc, and later clones
            // carry Bcc alone. With 1 Cc on msg and 31 Bcc, the chunks are 9, 10, 10 and 2.
            ArrayList[] afterRecieverss =  splitReciever(receiverList, recieveCount) ;
            if(afterRecieverss != null) {
                for(int i = 0 ; i < afterRecieverss.length - 1 ; i++) {
                    MMSMessage newMsg = (MMSMessage)msg.clone() ;
                    if(i > 0) {
                        newMsg.setToList(null) ;
                        newMsg.setCcList(null) ;
                        msg.setCcList(null) ;
                    }
                    newMsg.setBccList(afterRecieverss[i]) ;
                    list.add(newMsg) ;
                }
                msg.setBccList(afterRecieverss[afterRecieverss.length - 1]) ;
                // To and Cc went out with the first Bcc clone, so the final message keeps only the
                // last Bcc chunk.
                msg.setToList(null) ;
                msg.setCcList(null) ;
            }
        }
        // msg, now holding the tail of the receivers, is always the last element.
        list.add(msg) ;

        msgs = new MMSMessage[list.size()] ;
        for(int i = 0 ; i < list.size() ; i++) {
            msgs[i] = (MMSMessage)list.get(i) ;
        }
        return msgs ;
    }

    /**
     * 拆分收信人的主要方法
     * @param recieversList List
     * @param useCount int
     * @return ArrayList[]
     */
    private static ArrayList[] splitReciever(List recieversList, int useCount) {
        // Exactly splitCount receivers in total is no split; callers read null as "leave the list
        // on msg".
        if(recieversList == null || recieversList.size() + useCount <= splitCount) {
            return null ;
        }
        // count is the ceiling of (size + useCount) / splitCount: 31 with useCount 0 gives 3, and
        // the remainder bumps it to 4.
        int count = (recieversList.size() + useCount) / splitCount;
        if (count * splitCount != recieversList.size() + useCount ) {
            count++ ;
        }

        ArrayList[] afterRecieversLists = new ArrayList[count] ;
        Iterator iterator = recieversList.iterator() ;

        // The first chunk takes splitCount - useCount items to top up the current message; it is
        // empty when useCount equals splitCount.
        afterRecieversLists[0] = new ArrayList(splitCount - useCount) ;
        for(int i = 0 ; i < splitCount - useCount ; i++) {
            afterRecieversLists[0].add(iterator.next()) ;
        }
        if(count > 2) {
            //对于中间列表, 可以从第2个开始(i= 1)一直到倒数第二个(i= count - 2)
            //所以索引大小应该小于count - 1
            for(int j = 1 ; j < count - 1 ; j++) {
                afterRecieversLists[j] = new ArrayList(splitCount) ;
                for(int i = 0 ; i < splitCount ; i++) {
                    afterRecieversLists[j].add(iterator.next()) ;
                }
            }
        }
        //最后一个列表
        afterRecieversLists[count - 1] = new ArrayList() ;
        // Whatever remains goes here, and because count was rounded up that is between 1 and
        // splitCount items.
        while(iterator.hasNext()) {
            afterRecieversLists[count - 1].add(iterator.next()) ;
        }
        return afterRecieversLists ;
    }


    /**
     * 清除重复的收件人，先清to，再清cc，最后清bcc
     * 比如cc里有1,10,100,bcc里有100,1000 前台把1，10，100,1000都选取了，需要在此处过滤
     * @param mms MMSMessage
     */

        public static void clearSameReceivers(MMSMessage mms)
        {

                // Absent lists are replaced locally by empty ones so deleteSame needs no null
                // checks; these are not stored on mms.
                ArrayList toList = new ArrayList();
                ArrayList ccList = new ArrayList();
                ArrayList bccList = new ArrayList();

                if (mms.getToList() != null)
                {
                        // The cast throws ClassCastException unless the getter returns an
                        // ArrayList; the list it returns is edited in place, and nothing is set
                        // back on mms.
                        toList = (ArrayList) mms.getToList();

                        removeDuplicate(toList);
                }

                if (mms.getCcList() != null)
                {
                        ccList = (ArrayList) mms.getCcList();

                        removeDuplicate(ccList);
                }

                if (mms.getBccList() != null)
                {
                        bccList = (ArrayList) mms.getBccList();

                        removeDuplicate(bccList);
                }

                // Cross-list removal runs after de-duplication because deleteSame removes only the
                // first match that indexOf finds.
                deleteSame(toList, ccList, bccList);
        }


        //去掉每个list中本身的重复的联系人
        public static ArrayList removeDuplicate(ArrayList al)
        {
                // Repeats are dropped by equals and hashCode, but afterwards the list follows the
                // set's iteration order, not the original order; the same list object is returned.
                HashSet h = new HashSet(al);

                al.clear();

                al.addAll(h);

                return al;
        }

        //去除重复的收件人
        public static void deleteSame(ArrayList toList, ArrayList ccList,
                ArrayList bccList)
        {
                String item = null;

                //clear same in ccList
                Iterator iter;
                int index = -1;
                // Priority is To over Cc and Bcc, then Cc over Bcc, so each address ends up in one
                // list only.
                iter = toList.iterator();

                while (iter.hasNext())
                {
                        // Entries are cast to String, so any other element type throws
                        // ClassCastException.
                        item = (String) iter.next();

                        //check in ccList & toList
                        index = ccList.indexOf(item);

                        if (index > -1)
                        {
                                ccList.remove(index);
                        }

                        //check in bccList & toList
                        index = bccList.indexOf(item);

                        if (index > -1)
                        {
                                bccList.remove(index);
                        }
                }
                // Cc is walked after To entries were removed from it: Cc 1, 10, 100 with Bcc 100,
                // 1000 leaves Bcc holding only 1000.
                iter = ccList.iterator();

                while (iter.hasNext())
                {
                        item = (String) iter.next();

                        //check in bccList & ccList
                        index = bccList.indexOf(item);

                        if (index > -1)
                        {
                                bccList.remove(index);
                        }
                }
        }

}
