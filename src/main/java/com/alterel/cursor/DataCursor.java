/*
 * Interface for a cursor that reads and writes row fields by column index, and reports its
 * position, row count and column count.
 */
package com.alterel.cursor;

public interface DataCursor {

    int getPosition();
    

    String getString(int index);

    void putString(int index, String str);
    

    int getCount();
    

    int getInt(int index);
    

    int getColumnCount();
    

    void close();
    

    void rewind();
}
