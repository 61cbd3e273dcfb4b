/*
 * Lets a list be filtered by text typed elsewhere.
 */
package com.beltatro.university.views;

public interface IFilterList {
    void filterList(CharSequence text);
}
