/*
 * Holds a playback file query result: status fields kept as strings plus a list of ListFile
 * entries. Each entry describes one recorded file by channel, time span and size. ListFile is an
 * inner, non-static class, so every instance is tied to an enclosing BackFile.
 */
package com.galravio.bysk.bean;

import java.util.List;

public class BackFile {

    public String info;
    public String records;
    public String recordFileSize;
    /**
     * Null until assigned; PlaybackFileAdapter reads this kind of list directly.
     */
    public List<ListFile> listFile;
    public String session;
    public String status;

    public class ListFile implements Cloneable {

        public int channel; //通道号
        public String device;
        /**
         * The adapter divides begintime and endtime by 1000 before formatting them.
         */
        public long begintime;
        public long endtime;
        public long filesize;
        public String fileName;
        public long alarmSign;
        public int codetype;
        public int datatype;
        public int storgetype;

        @Override
        public Object clone() {
            Object obj = null;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }
}
