/*
 * Holds one piece of video data as a String between two long positions, offset and end, stored in
 * Realm without a primary key.
 */
package com.elvavia.android2.Model;

import io.realm.RealmObject;

public class VideoChunk extends RealmObject {

    private long offset;
    public long getOffset() {return offset;}
    public void setOffset(long newOffset) {offset = newOffset;}

    private long end;
    public long getEnd() {return end;}
    public void setEnd(long newEnd){end = newEnd;}

    private String data;
    public String getData() {return data;}
    public void setData(String newData) {data = newData;}

}
