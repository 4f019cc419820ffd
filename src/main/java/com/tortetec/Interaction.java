/*
 * A plain value object whose type code decides which other fields mean anything. Each constructor
 * sets the type plus one payload (name and url, a running flag, or a resolution string), leaving
 * the other fields at their defaults. Nothing in it can be changed after construction.
 */
package com.tortetec;

public class Interaction {

    private String name;  //名称
    private String url;
    private int type;
    private String relotion; //分辨率
    private boolean isRunning;

    public final static int TYPE_RESULION = 2;
    public final static int TYPE_IS_RUNNING = 1;
    public final static int TYPE_PHOTO = 3;
    public final static int TYPE_DOWN_PHOTO = 4;
    public final static int TYPE_DOWN_MOVIE = 5;
    /**
     * Has the same value as TYPE_DOWN_PHOTO, so getType() alone cannot tell these two apart.
     */
    public final static int SENSOR_NUM_CHANGED = 4;

    public Interaction( String name, String url, int type) {
        this.name = name;
        this.type = type;
        this.url = url;
    }
    public Interaction( int type, boolean isRunning) {
        this.type = type;
        this.isRunning = isRunning;
    }

    public String getName() {
        return name;
    }

    public String getUrl(){
        return  url;
    }

    public Interaction( int type, String relotion) {
        this.type = type;
        this.relotion = relotion;
    }

    public int getType() {
        return type;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getRelotion() {
        return relotion;
    }
}
