/*
 * Holds search parameters as public strings, all null until assigned; none of them is parsed or
 * checked here.
 */
package com.galravio.bysk.bean;

public class Search {
    public String ChannelSelection;
    public String endTime;
    public String fileValue;
    public String startTime;
    public String startoff;
    public String time;
    public String token;
    public String typeValue;
}
