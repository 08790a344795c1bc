/*
 * Holds one tracking-count row that SqliteHelper.queryAll reads into memory.
 */
package com.weltaria.api.utils;

class Track{
    public int _id = 0;
    public int api_id = 0;
    public String ad_type = "";
    public String track_type = "";
    public int count = 0;
    public String day = "";
}
