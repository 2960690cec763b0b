/*
 * Process-wide registry of renderer ids. ids lists every live id, and activeFlags maps each id to
 * a flag that, when true, makes that renderer rebuild its GL objects on its next frame.
 */
package com.obvatra.GLEngine;

import java.util.Hashtable;
import java.util.Vector;

public final class SurfaceRegistry
{

    /**
     * Synchronized collections, because each renderer's GL thread reads and writes them.
     */
    static Vector ids=new Vector();
    static Hashtable activeFlags=new Hashtable();
    /**
     * Incremented by the engine before each new renderer is built, giving ids from 1 upward.
     */
    private static int counter=0;
    String id="";

    public SurfaceRegistry(int index)
    {
        id="4"+index+"4";
        ids.add(id);
        // A new entry starts flagged true, so its renderer's first frame builds everything.
        activeFlags.put(id, true);
    }
    public static void incrementCounter()
    {
        counter++;
    }
    public static int getCounter()
    {
        return counter;
    }
    /**
     * Sets the flag for every listed id, which forces all renderers to rebuild. Null entries are
     * skipped.
     */
    public static void markAllActive()
    {
        try
        {
            for (int x=0;x!=ids.size();x++)
            {
                String listedId=(String) ids.get(x);
                if (listedId!=null)
                {
                    activeFlags.put(listedId, true);
                }
            }
        }
        catch (Exception e)
        {

        }

    }

}
