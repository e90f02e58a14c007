/*
 * Callback with one method, create, which is handed a SwipeMenu to fill.
 */
package com.ixvoro.lyy_dnh.library;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
