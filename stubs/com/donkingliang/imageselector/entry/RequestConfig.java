// Stand-in for the ImageSelector library (com.donkingliang, JitPack only): the picker request, fields as the app's ImageSelector sets them.
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

public class RequestConfig implements Serializable {
    /** crop */
    public boolean a;
    /** use camera */
    public boolean b;
    /** only take a photo */
    public boolean c;
    /** can preview */
    public boolean d;
    /** single */
    public boolean e;
    /** max count */
    public int f;
    /** crop ratio */
    public float h = 1f;
    /** request code */
    public int i;
}
