/*
 * Queues objects through memory and spills the overflow to numbered files on disk. Producers
 * append to the input list. A periodic heartbeat writes input to a new file once it exceeds
 * maxInputSize, and reloads the oldest file into the output list once output falls below
 * minOutputSize. Consumers take items from output. Files use a slot index from 1 to 9999 that
 * wraps: inputIndex names the next slot to write, outputIndex the next to read, and indexType
 * records whether the writer has wrapped behind the reader. setParmValue must supply all four
 * parameters before init rebuilds the pointers from existing files, and onTerminal writes both
 * lists back so the next init resumes them.
 */
package com.alteto.meip.mms.buffer.hdbuffer;

import com.alteto.meip.mms.buffer.BufferHeartbeat;
import com.alteto.meip.mms.util.ExtensionFileFilter;
import com.alteto.meip.mms.util.Parm;
import com.alteto.meip.util.log.TraceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * <p>
 * Title: HDBuffer.java
 * </p>
 * 
 * <p>
 * Description: 带有硬盘缓冲区功能的缓冲区
 * </p>
 * 
 */
public class HDBuffer implements BufferHeartbeat, Parm {

    /**
     * Prefix put in front of every trace message from this class.
     */
    private static String PN = "[HDBuffer] ";


    /**
     * 输入缓冲区
     */
    private LinkedList input;

    /**
     * 输出缓冲区
     */
    private LinkedList output;

    /**
     * 新数据入口索引指针
     */
    private int inputIndex = 1;

    /**
     * 新数据出口索引指针
     */
    private int outputIndex = 1;
    // //////////////////////////////
    // 以下属性从配置读取

    /**
     * 缓冲区的最大入口数量
     */
    private int maxInputSize;

    /**
     * 缓冲区的最小出口数量
     */
    private int minOutputSize;

    /**
     * 缓冲区文件写入的路径
     */
    private String filePath;

    /**
     * 缓冲区文件名称
     */
    private String fileName;

    /**
     * 停止输出标记
     */
    private boolean stopOutput = false;

    // //////////////////////////////////////////
    // 以下为指针关系的标记

    private final int OUTPUTINDEX_NOT_LARGE_INPUTINDEX = 1; // 出口指针 未 大于 入口指针

    /**
     * Set when inputIndex has wrapped back to low slots while outputIndex still reads high ones;
     * onHeartbeat picks between this and the value 1.
     */
    private final int OUTPUTINDEX_LARGE_INPUTINDEX = 2; // 出口指针 大于 入口指针


    /**
     * 当前出入口指针之间的关系类型
     * <p>
     * 包括 OUTPUTINDEX_NOT_LARGE_INPUTINDEX, OUTPUTINDEX_LARGE_INPUTINDEX,
     * </p>
     */
    private int indexType = OUTPUTINDEX_NOT_LARGE_INPUTINDEX;

    /**
     * Creates a new <code>HDBuffer</code> instance.
     */
    public HDBuffer() {}

    /**
     * 初始化缓冲区
     * <p>
     * 生成 输入、输出缓冲区， 初始化出入口指针， 并取得当前硬盘缓冲区的情况
     * </p>
     */
    public void init() {
        // Both lists exist only after init, so every other method needs init to have run first;
        // the list objects also serve as their own locks.
        input = new LinkedList();
        output = new LinkedList();
        // Elsewhere, filePath is joined to file names by plain concatenation, so it must end with
        // a path separator for the files to land inside this directory.
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // 判断缓冲区情况
        int[] index = getIndex();
        // With no .bfp files on disk, both pointers keep their start value of 1. Otherwise the
        // lowest index is read first: files _00003, _00004 and _00007 give outputIndex 3, which
        // becomes 4 once _00003 is loaded and deleted, and inputIndex 8.
        if (index != null) {
            outputIndex = index[0];
            String fileNameToFirstOutput = getFileName(outputIndex);
            // getFileName returns an empty string for an index above 9999, and in that case no
            // load is attempted.
            if (fileNameToFirstOutput != null
                    && !fileNameToFirstOutput.equals("")) {
                // 将首个出口指针指定的文件取出放入到output
                addToOutput(loadFromHD(fileNameToFirstOutput));
            }
            inputIndex = index[index.length - 1] + 1;
        }
        TraceFactory.getTrace()
                .trace(
                        PN + "[init]缓冲区初始化,outputIndex=" + outputIndex
                                + ",inputIndex=" + inputIndex + ",文件路径为:"
                                + filePath, 2);
    }

    /**
     * 取得当前硬盘缓冲区队列的情况
     * 
     * @return 硬盘缓冲区队列的全部队列索引值
     */
    private int[] getIndex() {
        File file = new File(filePath);
        // Only files with the bfp extension count. listFiles returns null when the path is not a
        // readable directory, and the check below treats that like an empty directory.
        File[] files = file.listFiles(new ExtensionFileFilter("bfp"));
        if (files != null && files.length > 0) {
            int[] index = new int[files.length];
            for (int i = 0; i < files.length; i++) {
                // The five characters after the last underscore are the zero-padded slot, so
                // name_00042.bfp gives 42; a shorter or non-numeric tail throws from substring or
                // parseInt.
                int start = files[i].getName().lastIndexOf("_") + 1;
                index[i] = Integer.parseInt(files[i].getName().substring(start, start + 5));
            }
            // Exchange sort into ascending numeric order, so index[0] is the lowest slot and the
            // last element the highest.
            for (int i = 0; i < index.length - 1; i++) {
                for (int j = i + 1; j < index.length; j++) {
                    if (index[i] > index[j]) {
                        int temp = index[i];
                        index[i] = index[j];
                        index[j] = temp;
                    }
                }
            }
            return index;
        } else {
            return null;
        }
    }

    /**
     * 将硬盘中的数据取出, 并删除该文件
     * 
     * @param fileName
     *            文件名
     * @return 取出的数据集合, 失败时为 null
     */
    public Collection loadFromHD(String fileName) {
        // The file holds one serialized Collection. outputIndex advances when the read succeeds or
        // the file is missing, but stays on this slot when reading throws.
        FileInputStream fileInput = null;
        Collection coll = null;
        File file = new File(filePath + fileName);
        if (file.exists()) {
            try {
                fileInput = new FileInputStream(filePath + fileName);
                ObjectInputStream ois = new ObjectInputStream(fileInput);
                coll = (Collection) ois.readObject();
                ois.close();
                // Move the read pointer past this slot, wrapping from 9999 back to 1.
                outputIndex++;
                if (outputIndex > 9999) {
                    outputIndex = 1;
                }
            }
            catch (IOException e1) {
                TraceFactory.getTrace().trace(
                        PN + "[loadFromHD,IOException]" + "异常为:" + e1 + ",文件路径为:"
                                + filePath, 2);
                TraceFactory.getTrace().trace(e1, 2);
                e1.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                TraceFactory.getTrace().trace(
                        PN + "[loadFromHD,ClassNotFoundException]" + "异常为:"
                                + e + ",文件路径为:" + filePath, 2);
                TraceFactory.getTrace().trace(e, 2);
                e.printStackTrace();
            }
            finally {
                try {
                    // The empty catch also absorbs the NullPointerException raised when the
                    // FileInputStream could not be opened and fileInput is still null.
                    fileInput.close();
                }
                catch (Exception e) {
                }
            }
            // The file is removed after the attempt whether or not its contents were read.
            file.delete();
        }
        else {
            TraceFactory.getTrace().trace(
                    PN + "[loadFromHD]从文件取出数据到output发现文件并不存在,"
                            + "可理解为文件指针出错,文件为:" + filePath + fileName
                            + ",文件路径为:" + filePath, 1);
            // A missing slot is stepped over, so the reader moves on instead of asking for the
            // same name on every heartbeat.
            outputIndex++;
            if (outputIndex > 9999) {
                outputIndex = 1;
            }
        }
        // Returns null on a read failure or a missing file; addToOutput ignores null.
        return coll;
    }

    /**
     * 将数据添加到输出缓冲区 数据的格式是Collection集合
     * 
     * @param coll
     *            要添加的所有数据的集合
     */
    public void addToOutput(Collection coll) {
        // Null or empty collections are ignored, so a failed load leaves output unchanged.
        if (coll != null && coll.size() > 0) {
            synchronized (output) {
                output.addAll(coll);
            }
        }
    }

    /**
     * 保存新的集合数据到硬盘
     * 
     * @param fileName
     *            将要保存的文件名称
     * @return false 表示写入硬盘失败
     */
    public boolean saveToHD(String fileName, Collection buffer) {
        // An empty buffer writes nothing and still reports success.
        if (buffer.size() > 0) {

            File nowFile = new File(filePath + fileName);
            // Only the first ten collisions are logged; the search for a free slot itself has no
            // limit.
            int warningsLeft = 10;
            // 文件已存在时后移入口指针, 直到找到未使用的文件名
            while (nowFile.exists()) {
                if (warningsLeft > 0) {
                    TraceFactory.getTrace().trace(
                            PN + "[saveToHD]保存输入缓冲input到硬盘出现问题,"
                                    + "将要被保存的文件已经存在，实为文件指针出现问题,次数["
                                    + (10 - warningsLeft + 1) + "],文件路径为:" + filePath,
                            1);
                    warningsLeft--;
                }
                // The caller names the file from inputIndex, so moving inputIndex keeps name and
                // pointer in step. With _00005 present and inputIndex 5, the data lands in _00006
                // and inputIndex ends at 7.
                inputIndex++;
                if (inputIndex > 9999) {
                    inputIndex = 1;
                }
                fileName = getFileName(inputIndex);
                nowFile = new File(filePath + fileName);
            }
            FileOutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(filePath
                        + fileName);
                ObjectOutputStream oos = new ObjectOutputStream(fileOut);
                oos.writeObject(buffer);
                oos.close();
                // Step past the slot just written, wrapping 9999 to 1; if writing throws, the
                // pointer stays so the same slot is tried again.
                inputIndex++;
                if (inputIndex > 9999) {
                    inputIndex = 1;
                }
            }
            catch (IOException e) {
                TraceFactory
                        .getTrace()
                        .trace(PN + "[saveToHD]保存输入缓冲input到硬盘出现异常,文件路径为:"
                                + filePath + ",异常为:" + e, 2);
                TraceFactory.getTrace().trace(e, 2);
                e.printStackTrace();
                // False makes onHeartbeat put the data back into input.
                return false;
            }
            finally {
                try {
                    fileOut.close();
                }
                catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * 停止输出
     */
    public void stopOutput() {
        // Nothing in this class clears the flag, so fetch returns null from here on.
        stopOutput = true;
    }

    /**
     * 心跳
     */
    public void onHeartbeat() {
        // 判断指针类型 尤为重要 其关系到缓冲区溢出的可能性 指针相等的时候 无法判定是出口掉入口的 还是 入口压倒出口的
        if (inputIndex > outputIndex) { // 表示非溢出 指针关系正常
            indexType = OUTPUTINDEX_NOT_LARGE_INPUTINDEX;
        }
        else if (inputIndex < outputIndex) { // 表示溢出
            indexType = OUTPUTINDEX_LARGE_INPUTINDEX;
        }
        // Equal pointers leave indexType unchanged, so the last unequal state decides below
        // whether equality means every file was read or the writer has reached the reader. The
        // name is taken before any load because loadFromHD advances outputIndex.
        String outputFileName = getFileName(outputIndex);
        // 控制Output缓冲区的计算
        if (output.size() < minOutputSize) {
            if (inputIndex == outputIndex) {// 指针相同 可能是文件取光了或者硬盘缓冲区溢出
                // 表示文件取光了
                if (indexType == OUTPUTINDEX_NOT_LARGE_INPUTINDEX) {
                    // With no files left, pending input moves straight to output without a round
                    // trip through disk.
                    loadFromInput();
                    inputIndex = 1; // 文件取光了 要从头再来
                    outputIndex = 1; // 文件取光了 要从头再来
                }
                else {
                    TraceFactory.getTrace().trace(
                            PN + "[onHeartbeat]缓冲区指针异常,可理解为溢出,文件路径为:"
                                    + filePath, 2);
                    // The writer has wrapped onto the reader's slot; reading that slot frees it.
                    addToOutput(loadFromHD(outputFileName));
                }

            }
            else {
                // 对于溢出点进行控制
                if ((indexType == OUTPUTINDEX_LARGE_INPUTINDEX)
                        && (outputIndex - inputIndex <= 2)) {
                    // Within two slots after wrapping (for example inputIndex 5 and outputIndex 7)
                    // the buffer counts as full. Both branches load the same file; this one only
                    // adds the warning.
                    TraceFactory.getTrace().trace(
                            PN + "[onHeartbeat]缓冲区满,文件路径为:" + filePath,
                            2);
                    addToOutput(loadFromHD(outputFileName));
                }
                else {
                    addToOutput(loadFromHD(outputFileName));
                }
            }
        }
        // Taken before saveToHD, which may move further if this slot is already occupied.
        String inputFileName = getFileName(inputIndex);
        // 控制Input缓冲区的计算
        if (input.size() > maxInputSize) {
            // 对于溢出点的放弃控制
            if ((indexType == OUTPUTINDEX_LARGE_INPUTINDEX)
                    && (outputIndex - inputIndex <= 2)) {
                TraceFactory.getTrace().trace(
                        PN + "[onHeartbeat]缓冲区满,文件路径为:" + filePath,
                        2);
                // While full, no file is written and input stays in memory; add already refuses
                // new items at this size.
                return;
            }
            LinkedList newInput;
            synchronized (input) {
                // Snapshot and clear under the lock, so producers can keep adding while the file
                // is written outside it.
                newInput = (LinkedList) input.clone();
                input.clear();
            }
            if (!saveToHD(inputFileName, newInput)) {
                synchronized (input) {
                    // If the write fails, the snapshot goes back at the front, ahead of items
                    // added meanwhile, so queue order is kept.
                    input.addAll(0, newInput);
                }
            }
        }

    }

    /**
     * 加0 方法
     * 
     * @param index
     * @return
     */
    private String getFileName(int index) {
        // Pads the index to five digits: 7 gives fileName_00007.bfp and 1234 gives
        // fileName_01234.bfp. An index of 10000 or more yields an empty string.
        String fileNameToWrite = "";
        if (index < 10) {
            fileNameToWrite = fileName + "_0000" + index + ".bfp";
        }
        else if (index < 100) {
            fileNameToWrite = fileName + "_000" + index + ".bfp";
        }
        else if (index < 1000) {
            fileNameToWrite = fileName + "_00" + index + ".bfp";
        }
        else if (index < 10000) {
            fileNameToWrite = fileName + "_0" + index + ".bfp";
        }
        return fileNameToWrite;
    }

    /**
     * 保存input和output到硬盘
     */
    public void onTerminal() {

        TraceFactory
                .getTrace()
                .trace(PN + "程序终止,执行onTerminal()函数保存缓冲区中的信息,文件路径为:"
                        + filePath, 2);
        // Everything on disk was consumed. Output goes to slot 1 and input to slot 2, so the next
        // init, which reads the lowest slot first, delivers output's older items before input's.
        if ((indexType == OUTPUTINDEX_NOT_LARGE_INPUTINDEX)
                && (inputIndex == outputIndex)) {
            outputIndex = 1; // 尽量保证outputIndex == inputIndex
            inputIndex = 2;
        }
        else {
            // loadFromHD already moved past the last file it read, so stepping back one slot
            // stores output just before the oldest unread file. With outputIndex 5 and files
            // _00005 to _00007 on disk, output goes to _00004 and is reloaded first.
            outputIndex--; // 尽量保证outputIndex == inputIndex
        }

        String inputFileName = getFileName(inputIndex);
        String outputFileName = getFileName(outputIndex);

        if (input.size() > 0) {
            // saveToHD writes the list itself and may move to a free slot if the name is taken;
            // input is not cleared afterwards.
            saveToHD(inputFileName, input);
        }
        if (output.size() > 0) {
            FileOutputStream fileOut = null;
            try {
                // 运行到这里，可能会出现outputIndex > inputIndex
                if ((indexType == OUTPUTINDEX_LARGE_INPUTINDEX)
                        && (outputIndex - inputIndex < 0)) {
                    // If the reader is still ahead of the writer after stepping back, output is
                    // not written and remains only in memory.
                    TraceFactory.getTrace().trace(
                            PN + "硬盘缓冲区溢出！！！" + "文件路径为:" + filePath, 2);
                    return;
                }
                // Unlike saveToHD, this write does not check whether the file exists, so an
                // existing file of that name is replaced.
                fileOut = new FileOutputStream(filePath
                        + outputFileName);
                ObjectOutputStream oos = new ObjectOutputStream(fileOut);
                oos.writeObject(output);
                oos.close();
            }
            catch (IOException e) {
                TraceFactory.getTrace().trace(
                        PN + "[onTerminal]保存输出缓冲output到硬盘出现异常,文件路径为:"
                                + filePath + ",异常为:" + e, 2);
                e.printStackTrace();
                return;
            }
            finally {
                try {
                    fileOut.close();
                }
                catch (Exception e) {
                }
            }
        }

    }

    /**
     * 从input取得数据添加到output 直接全部倒过去
     */
    public void loadFromInput() {
        // Locks are taken input then output. Input is cleared while its lock is still held, so no
        // item added in between is lost or moved twice.
        if (input.size() > 0) {
            synchronized (input) {
                synchronized (output) {
                    output.addAll(input);
                }
                input.clear();
            }
        }
    }

    /**
     * 添加数据
     * 
     * @param obj
     *            object数据
     * @return -1 表示缓冲区已满 ；0 表示添加数据正常
     */
    public int add(Object obj) {
        // 该部分为对 溢出点控制
        if ((indexType == OUTPUTINDEX_LARGE_INPUTINDEX)
                && (outputIndex - inputIndex <= 2)
                && (input.size() >= maxInputSize)) {
            TraceFactory.getTrace().trace(
                    PN + "[add()]缓冲区已满,无法添加", 2);
            // Refused only when input has wrapped to within two slots of the reader and already
            // holds maxInputSize items. Otherwise the add goes ahead even past the limit, and the
            // heartbeat spills the excess.
            return -1;
        }
        // A null object is dropped but still reported as 0.
        if (obj != null) {
            synchronized (input) {
                input.add(obj);
            }
        }
        return 0;
    }

    /**
     * 判断能否增加数据。
     */
    public boolean canAdd() {
        // Same condition as add, checked without adding; the answer can change before a following
        // add.
        if ((indexType == OUTPUTINDEX_LARGE_INPUTINDEX)
                && (outputIndex - inputIndex <= 2)
                && (input.size() >= maxInputSize)) {
            TraceFactory.getTrace().trace(
                    PN + "缓冲区满,无法加入,文件路径为:" + filePath, 2);
            return false;
        }
        return true;
    }

    /**
     * 提取数据
     * 
     * @return 提取到的数据; null 表示没有数据或已停止输出
     */
    public Object fetch() {
        if (stopOutput) {
            TraceFactory.getTrace().trace(
                    PN + "[fetch()方法]stopOutput被设置为true" + "，无法提取彩信",
                    2);
            return null;
        }
        // Checking and removing under one lock keeps concurrent fetchers and addToOutput from
        // interleaving.
        synchronized (output) {
            if (output.size() > 0) {
                Object obj = output.getFirst();
                output.removeFirst();
                return obj;
            }
        }
        return null;
    }

    public List fetchAll() {
        // A null filter takes every item.
        return fetchAll(null);
    }

    /**
     * 提取 filter 接受的全部数据, 其余留在输出缓冲区
     * 
     * @param filter
     *            为 null 时提取全部
     */
    public List fetchAll(Predicate filter) {
        List all = new LinkedList();
        synchronized (output) {
            // Removing through the iterator keeps the walk valid. Matching items come out in queue
            // order and the rest stay in place.
            Iterator ite = output.iterator();
            while (ite.hasNext()) {
                Object obj = ite.next();
                if (filter == null || filter.test(obj)) {
                    all.add(obj);
                    ite.remove();
                }
            }
        }
        return all;
    }

    /**
     * Names match ignoring case, and unknown names are ignored. The two sizes go through
     * Integer.parseInt, which throws NumberFormatException on an empty or non-numeric value.
     */
    public void setParmValue(String parmName, String parmValue) {
        if (parmName.equalsIgnoreCase("fileName")) {
            this.fileName = parmValue;
        }
        else if (parmName.equalsIgnoreCase("filePath")) {
            this.filePath = parmValue;
        }
        else if (parmName.equalsIgnoreCase("maxInputSize")) {
            this.maxInputSize = Integer.parseInt(parmValue);
        }
        else if (parmName.equalsIgnoreCase("minOutputSize")) {
            this.minOutputSize = Integer.parseInt(parmValue);
        }
    }

    public String[] getParmNames() {
        // The four names that setParmValue accepts.
        return new String[] { "fileName", "filePath", "maxInputSize",
                "minOutputSize" };
    }

    public String getParmValue(String parmName) {
        if (parmName.equalsIgnoreCase("fileName")) {
            return this.fileName;
        }
        else if (parmName.equalsIgnoreCase("filePath")) {
            return this.filePath;
        }
        else if (parmName.equalsIgnoreCase("maxInputSize")) {
            return String.valueOf(maxInputSize);
        }
        else if (parmName.equalsIgnoreCase("minOutputSize")) {
            return String.valueOf(minOutputSize);
        }
        else {
            // Unknown names give null.
            return null;
        }
    }
}
