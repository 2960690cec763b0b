/*
 * Groups scene objects into separate raw lists, and GameEngine files the Damper and Lightning into
 * them by role.
 */
package com.obvatra.engine;

import java.util.ArrayList;

public final class EntityLists {

	public ArrayList tickers = new ArrayList();
    public ArrayList effects = new ArrayList();
    private ArrayList cache = new ArrayList();
    public ArrayList sprites = new ArrayList();
    public ArrayList overlays = new ArrayList();

    public EntityLists() {
        super();
    }

}
