/*
 * Mutable count and index pair; reset sets both back to zero.
 */
package com.cm.content.onews.view;

public class ViewState {
    public int count = 0;
    public int index = 0;

    public void reset(){
        count = 0;
        index = 0;
    }
}
