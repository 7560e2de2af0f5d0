/*
 * Maps the three shared-list answers to integer codes 1, 2 and 3 through getSharedListStatus.
 */
package com.draderen.nestlecompra.utils;

public enum SHARED_STATUS {
	ACCEPT(1),
	DENY(2),
	DELETE(3);

    private int enumType;

    private SHARED_STATUS(int type) {
            this.enumType = type;
    }

    public int getSharedListStatus() {
            return this.enumType;
    }
}
