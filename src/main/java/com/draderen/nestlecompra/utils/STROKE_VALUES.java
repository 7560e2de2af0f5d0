/*
 * Maps the two stroke states, undone and done, to integer codes 0 and 1.
 */
package com.draderen.nestlecompra.utils;

public enum STROKE_VALUES {
	UNDONE(0),
	DONE(1);

    private int enumType;

    private STROKE_VALUES(int type) {
            this.enumType = type;
    }

    public int getStrokeValue() {
            return this.enumType;
    }
}
