/*
 * Describes one vehicle with an id, plate, terminal number, state values and a token. It
 * implements Serializable, and all its fields are primitives or Strings, so Java serialization
 * writes every one of them.
 */
package com.galravio.bysk.bean;

import java.io.Serializable;

public class Vehicle  implements Serializable {
    public int vid;
    public String plate;
    public String terminalNo;
    public String type;
    /**
     * Field names keep their capitalisation, such as ACC and SpecialSign.
     */
    public int ACC;
    public int state;
    public String cameraLine;
    public int videoPlayTime;
    public int groupId;
    public String SpecialSign;


    public String token;
}
