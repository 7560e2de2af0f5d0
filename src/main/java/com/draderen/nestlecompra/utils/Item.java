/*
 * Lets list entries report whether they are section headers or ordinary items.
 */
package com.draderen.nestlecompra.utils;

public interface Item {

    public boolean isSection();

}
